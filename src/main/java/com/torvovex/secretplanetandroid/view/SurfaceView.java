/*
 * GLSurfaceView that runs MyRenderer on an OpenGL ES 3 context and turns a finger drag into an
 * offset for it. Constructors choose shader parameters either at random or from the caller, along
 * with the width and height handed to the shader. Touch events update the offset while moving and
 * start the step back to centre on release.
 */
package com.torvovex.secretplanetandroid.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SurfaceView extends GLSurfaceView {

    private MyRenderer mRenderer;

    /**
     * Locale.US keeps '.' as the decimal separator so Float.parseFloat can read the output; values
     * are cut to two decimals, e.g. 0.3719 becomes 0.37.
     */
    private DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

    private float firstX =0;

    private float firstY =0;

    private float moveX =0;

    private float moveY =0;


    public SurfaceView(Context context) {
        super(context);
        float r1 = Float.parseFloat(df.format(Math.random()));
        float g1 = Float.parseFloat(df.format(Math.random()));
        float b1 = Float.parseFloat(df.format(Math.random()));
        float grain1 = Float.parseFloat(df.format(Math.random()));
        // Math.random is in [0,1), so this gives an integer from 5 to 28.
        int maxInt1 = (int) (Math.floor(Math.random() * 24.0) + 5);
        // 0.5 plus up to 0.5, so about 0.50 to 1.00 after rounding.
        float iNumj1 = Float.parseFloat(df.format(0.5 + Math.random()/2.0));
        float iff1 = Float.parseFloat(df.format(Math.random()));
        // Has to come before setRenderer, since the context version can't be changed once a
        // renderer is set.
        setEGLContextClientVersion(3);
        // The shader height is the screen height plus 200dp in pixels, not the view's measured
        // height.
        mRenderer = new MyRenderer(context,r1, g1, b1, grain1, iNumj1, iff1, maxInt1, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()+ SizeUtils.dp2px(200));
        setRenderer(mRenderer);
    }

    public SurfaceView(Context context, float r1, float g1, float b1, float grain1, float iNumj1, float iff1, int maxInt1, float width, float height) {
        super(context);
        setEGLContextClientVersion(3);
        mRenderer = new MyRenderer(context,r1, g1, b1, grain1, iNumj1, iff1, maxInt1, width, height);
        setRenderer(mRenderer);
    }

    /**
     * The renderer gets random values, as in the single-argument constructor.
     */
    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(3);
        mRenderer = new MyRenderer(context, Float.parseFloat(df.format(Math.random())), Float.parseFloat(df.format(Math.random())),
                Float.parseFloat(df.format(Math.random())), Float.parseFloat(df.format(Math.random())),
                Float.parseFloat(df.format(0.5 + Math.random()/2.0)), Float.parseFloat(df.format(Math.random())),
                (int) (Math.floor(Math.random() * 24.0) + 5), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()+ SizeUtils.dp2px(200));
        setRenderer(mRenderer);
    }


    /**
     * Passed straight through; the renderer uses the values on its next frame.
     */
    public void changeColor(float r1, float g1, float b1, float grain1, float iNumj1, float iff1, int maxInt1, float width, float height) {
        mRenderer.changeColor(r1, g1, b1, grain1,  iNumj1, iff1, maxInt1, width, height);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.e("onTouchEvent",event.getAction()+"");
        // Any other action code falls through unhandled.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                firstX =event.getX();
                firstY =event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                 // Offset from the down point with y flipped so up is positive: down at (100, 400)
                 // and now at (160, 350) gives moveX 60, moveY 50.
                 moveX =-(firstX -event.getX());
                 moveY =firstY -event.getY();
                mRenderer.onTouchEvent(moveX,moveY);
                 break;
            case MotionEvent.ACTION_UP:
                mRenderer.onTouchUp();
                break;
        }
        // Returning true claims the gesture, so move and up events keep arriving after the down.
        return true;
    }
}
