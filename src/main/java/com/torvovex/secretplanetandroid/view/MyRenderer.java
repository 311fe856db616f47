/*
 * Renders the planet on each frame and lets a drag offset it, stepping back to centre after
 * release. Touch calls come from another thread and write moveX, moveY and touchUp under this
 * object's lock; onDrawFrame, in the same lock, moves the offset back if released and copies it
 * before drawing. Shader parameters are stored as given and passed straight to MyPlanet.draw.
 */
package com.torvovex.secretplanetandroid.view;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer {

    private MyPlanet mMyPlanet;
    private Context mContext;

    private float r;
    private float g;
    private float b;
    private float grain;
    private float iNumj;
    private float iff;
    private int maxInt;
    private float width;
    private float height;
    
    //偏移量
    private float offsetX=20;

    private float moveX =0;

    private float moveY =0;

    /**
     * Set by onTouchUp, and cleared by moveBack only once both offsets are zero.
     */
    private boolean touchUp =false;

    public MyRenderer(Context context) {
        super();
        mContext = context;
    }

    public MyRenderer(Context context, float r, float g, float b, float grain, float iNumj, float iff, int maxInt, float width, float height) {
        super();
        mContext = context;
        this.r = r;
        this.g = g;
        this.b = b;
        this.grain = grain;
        this.iNumj = iNumj;
        this.iff = iff;
        this.maxInt = maxInt;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES30.glClearColor(0, 0, 0, 0);
        // Made here, not in the constructor, because it compiles shaders and needs the GL context,
        // which exists from this callback on.
        mMyPlanet = new MyPlanet(mContext);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES30.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        float curX;
        float curY;
        // Copy under the lock so a touch update can't change one coordinate between the two reads.
        synchronized (this) {
            if(touchUp){
                moveBack();
            }
            curX = moveX;
            curY = moveY;
        }
        mMyPlanet.draw(r, g, b, grain, iNumj, iff, maxInt, curX, curY,width,height);
    }

    /**
     * New values take effect on the next frame drawn.
     */
    public void changeColor(float r, float g, float b, float grain, float iNumj, float iff, int maxInt, float width, float height) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.grain = grain;
        this.iNumj = iNumj;
        this.iff = iff;
        this.maxInt = maxInt;
        this.width = width;
        this.height = height;
    }

    /**
     * Caller holds the lock. Example: moveX 50, moveY -15 becomes 30, 0, then 10, 0, then 0, 0;
     * the next frame sees both zero and clears touchUp.
     */
    private void moveBack(){
        if(moveX == 0 && moveY == 0){
            touchUp =false;
        }else{
            if(moveX >0){
                moveX =Math.max(0,moveX -offsetX);
            }
            if(moveX <0){
                moveX =Math.min(0,moveX +offsetX);
            }
            if(moveY >0){
                moveY =Math.max(0,moveY -offsetX);
            }
            if(moveY <0){
                moveY =Math.min(0,moveY +offsetX);
            }
        }
    }

    public synchronized void onTouchEvent(float x, float y){
        moveX =x;
        moveY =y;
    }

    public synchronized void onTouchUp(){
        touchUp =true;
    }
}
