/*
 * Holds the state of one text item that drifts down a drawing stage and paints itself onto a
 * Canvas. A caller sets the stage size, the paint, the text, the start offsets and the vertical
 * speed through the setters. Then, once per frame, it calls update() to move the item and draw()
 * to paint it. update() adds moveYSpeed to the vertical offset and returns false once the item is
 * 100 pixels past the bottom of the stage, which tells the caller to stop drawing it. draw()
 * applies the offsets, the alpha and the paint that the setters left on the object.
 */
package com.torvovex.secretplanetandroid.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class EmojiEntity {

    /**
     * Named color strings for ballColor; they are static and not final, so any code can reassign
     * them for every instance.
     */
    public static String BLUE = "blue";
    public static String RED = "red";
    public static String GREEN = "green";
    public static String GRAY = "gray";


    private Context context;

    private Paint paint;
    private Bitmap bitmap;

    //舞台的大小
    private float stageWidth;
    private float stageHeight;

    //初始的状态
    private String ballColor;
    /**
     * Horizontal canvas translation used by draw(); update() never changes it, so the item moves
     * only vertically.
     */
    private float moveXPixel;

    /**
     * Vertical canvas translation; update() advances it by moveYSpeed each call.
     */
    private float moveYPixel;

    private float moveXPixelTotal;

    /**
     * update() overwrites this with moveYPixel after each step, so after any update the two are
     * equal.
     */
    private float moveYPixelTotal;

    /**
     * x and y are the text origin inside the translated canvas, so on screen the text sits at
     * (moveXPixel + x, moveYPixel + y), e.g. moveXPixel 100 and x 20 give 120.
     */
    private float x;

    private float y;

    private long id;

    private float moveXSpeed;

    /**
     * Pixels added to moveYPixel per update() call; a positive value moves the item down the
     * stage.
     */
    private float moveYSpeed;
    private boolean conllision;

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
    }

    public int getCurrentAlpha() {
        return currentAlpha;
    }

    public void setCurrentAlpha(int currentAlpha) {
        this.currentAlpha = currentAlpha;
    }

    public int getAlphaSpeed() {
        return alphaSpeed;
    }

    public void setAlphaSpeed(int alphaSpeed) {
        this.alphaSpeed = alphaSpeed;
    }

    public float getScaleSpeed() {
        return scaleSpeed;
    }

    public void setScaleSpeed(float scaleSpeed) {
        this.scaleSpeed = scaleSpeed;
    }

    private float scale;

    /**
     * draw() only reads this for logging when it is above 1.0.
     */
    private float currentScale;

    /**
     * Passed to Paint.setAlpha in draw(), which takes 0 (transparent) to 255 (opaque).
     */
    private int currentAlpha;

    private int alphaSpeed;

    private float scaleSpeed;



    private float verticalSpeed;
    private float horizontalSpeed;

    public float getVerticalSpeed() {
        return verticalSpeed;
    }

    public void setVerticalSpeed(float verticalSpeed) {
        this.verticalSpeed = verticalSpeed;
    }

    public float getHorizontalSpeed() {
        return horizontalSpeed;
    }

    public void setHorizontalSpeed(float horizontalSpeed) {
        this.horizontalSpeed = horizontalSpeed;
    }

    private String musicUrl;

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    private float acceleration;

    public float getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    public float getFrame() {
        return frame;
    }

    public void setFrame(float frame) {
        this.frame = frame;
    }

    private float frame;

    public Context getContext() {
        return context;
    }

    public boolean isConllision() {
        return conllision;
    }

    public void setConllision(boolean conllision) {
        this.conllision = conllision;
    }

    public float getMoveXPixelTotal() {
        return moveXPixelTotal;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public float getStageWidth() {
        return stageWidth;
    }

    public void setStageWidth(float stageWidth) {
        this.stageWidth = stageWidth;
    }

    public float getStageHeight() {
        return stageHeight;
    }

    public void setStageHeight(float stageHeight) {
        this.stageHeight = stageHeight;
    }

    public void setMoveXPixelTotal(float moveXPixelTotal) {
        this.moveXPixelTotal = moveXPixelTotal;
    }

    public float getMoveYPixelTotal() {
        return moveYPixelTotal;
    }

    public void setMoveYPixelTotal(float moveYPixelTotal) {
        this.moveYPixelTotal = moveYPixelTotal;
    }

    public float getMoveYSpeed() {
        return moveYSpeed;
    }

    public void setMoveYSpeed(float moveYSpeed) {
        this.moveYSpeed = moveYSpeed;
    }



    public float getMoveXSpeed() {
        return moveXSpeed;
    }

    public void setMoveXSpeed(float moveXSpeed) {
        this.moveXSpeed = moveXSpeed;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getMoveXPixel() {
        return moveXPixel;
    }

    public void setMoveXPixel(float moveXPixel) {
        this.moveXPixel = moveXPixel;
    }

    public float getMoveYPixel() {
        return moveYPixel;
    }

    public void setMoveYPixel(float moveYPixel) {
        this.moveYPixel = moveYPixel;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getBallColor() {
        return ballColor;
    }

    public void setBallColor(String ballColor) {
        this.ballColor = ballColor;
    }

    @Override
    public String toString() {
        return "BallEntity{" +
                "context=" + context +
                ", paint=" + paint +
                ", bitmap=" + bitmap +
                ", stageWidth=" + stageWidth +
                ", stageHeight=" + stageHeight +
                ", ballColor='" + ballColor + '\'' +
                ", moveXPixel=" + moveXPixel +
                ", moveYPixel=" + moveYPixel +
                ", moveXPixelTotal=" + moveXPixelTotal +
                ", moveYPixelTotal=" + moveYPixelTotal +
                ", x=" + x +
                ", y=" + y +
                ", id=" + id +
                ", moveXSpeed=" + moveXSpeed +
                ", conllision=" + conllision +
                ", scale=" + scale +
                ", currentScale=" + currentScale +
                ", currentAlpha=" + currentAlpha +
                ", alphaSpeed=" + alphaSpeed +
                ", scaleSpeed=" + scaleSpeed +
                ", verticalSpeed=" + verticalSpeed +
                ", horizontalSpeed=" + horizontalSpeed +
                ", musicUrl='" + musicUrl + '\'' +
                ", acceleration=" + acceleration +
                ", frame=" + frame +
                '}';
    }

    private int moveX = -15;
    private boolean mChangeX = false;



    /**
     * Advances the item one frame and reports whether it is still on stage. It returns false once
     * moveYPixel is more than stageHeight + 100, and true otherwise. The caller should call draw()
     * only while this returns true.
     */
    public Boolean update() {
        this.moveYPixel += moveYSpeed;
        // Keeps the total in step with the offset just moved, so readers of getMoveYPixelTotal see
        // the current position.
        this.moveYPixelTotal = this.moveYPixel;


        if(moveX>=15){
            mChangeX=false;
        }

        if(moveX<=-15){
            mChangeX = true;
        }

        if(mChangeX){
            moveX = moveX+1;
        }else{
            moveX = moveX -1;
        }

        // Example: with stageHeight 1920, moveYPixel 2020 returns true and 2021 returns false; the
        // 100-pixel margin lets text whose origin has already passed the bottom edge keep drawing.
        if(this.moveYPixel>stageHeight+100){
            System.out.println("小球出去界面 该回收了"+moveYPixelTotal+"  "+stageHeight);
            return false;
        }
        return true;
    }

    /**
     * Paints the content string with the stored paint, shifted by the move offsets. paint must be
     * set before the first call.
     */
    public void draw(Canvas canvas) {



        // The save/restore pair keeps the translate local to this item, so items drawn after it on
        // the same canvas are not shifted.
        canvas.save();
        canvas.translate(moveXPixel,moveYPixel);
        // This changes the Paint object itself, so the alpha stays on that paint after draw()
        // returns.
        paint.setAlpha(currentAlpha);


        if(currentScale>1.0f){
            Log.e("小球放大",currentScale+"");
        }

        // Coordinates are relative to the origin moved by translate above, not to the canvas
        // corner.
        canvas.drawText(content,x,y,paint);
        canvas.restore();
    }
}
