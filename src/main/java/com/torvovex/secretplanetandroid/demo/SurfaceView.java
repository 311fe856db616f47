/*
 * GL view that creates a MyRenderer with either random or given appearance parameters, requests an
 * OpenGL ES 3.0 context, and turns finger drags into offsets for the renderer. The down point is
 * remembered, each move sends the offset from it, and lifting the finger starts the renderer's
 * return to centre.
 */
package com.torvovex.secretplanetandroid.demo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SurfaceView extends GLSurfaceView
{

    private       MyRenderer mRenderer;
    /**
     * Formats to two decimals with a dot separator under any device locale, so Float.parseFloat
     * can read the result back; 0.4567 becomes ".46" and then 0.46.
     */
    private       DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));


    public SurfaceView(Context context)
    {
        super(context);

        /**
         * R代表红，0.0~1.0
         * G代表绿，0.0~1.0
         * B代表蓝，0.0~1.0
         */
        float red = Float.parseFloat(df.format(Math.random()));
        float green = Float.parseFloat(df.format(Math.random()));
        float blue = Float.parseFloat(df.format(Math.random()));
        float grain = Float.parseFloat(df.format(Math.random()));
        // floor(random * 24) is 0 to 23, so maxInt falls in 5 to 28.
        int maxInt = (int) (5 + Math.floor(Math.random() * 24));
        /**
         *跳动设置，0.5f-1.0f
         */
        float iNumj = Float.parseFloat(df.format(0.5 + Math.random() / 2));
        /**
         *岩浆点数（小于1）
         */
        float iff = Float.parseFloat(df.format(Math.random()));
        // 创建OpenGL ES 3.0的上下文
        setEGLContextClientVersion(3);
        mRenderer = new MyRenderer(context,red, green, blue,grain,iNumj,iff,maxInt);
        // 使用自定义渲染器
        setRenderer(mRenderer);
    }

    public SurfaceView(Context context, float r, float g, float b, float grain, float iNumj, float iff,int maxInt)
    {
        super(context);
        setEGLContextClientVersion(3);
        mRenderer = new MyRenderer(context,r, g, b,grain,iNumj,iff,maxInt);
        setRenderer(mRenderer);
    }

    public SurfaceView(Context context, AttributeSet attrs)
    {
        // Only the other two constructors create mRenderer and call setRenderer; this one does
        // neither.
        super(context, attrs);
    }

    public void changeColor(float r, float g, float b, float grain, float iNumj, float iff,int maxInt)
    {
        mRenderer.changeColor(r, g, b,grain,iNumj,iff,maxInt);
    }

    private float firstX=0,firstY=0,moveX=0,moveY=0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.e("onTouchEvent",""+event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstX=event.getX();
                firstY=event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Right and upward drags give positive values, since screen y grows downward: down
                // at (100, 400) and move to (130, 350) gives moveX 30 and moveY 50.
                moveX=-(firstX-event.getX());
                moveY=firstY-event.getY();
                mRenderer.onTouchEvent(moveX,moveY);
                break;
            case MotionEvent.ACTION_UP:
                mRenderer.onTouchUp();
                break;
        }
        // Returning true claims the gesture so the move and up events keep arriving here.
        return true;
    }

}
