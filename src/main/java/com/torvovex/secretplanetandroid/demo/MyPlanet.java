/*
 * Builds a sphere vertex array once and draws it every frame with a shader program loaded from two
 * GLSL files. The constructor needs a current GL context, so it must run on the GL thread after
 * the surface exists. It fills a native-order direct float buffer, compiles the program and keeps
 * its handle. draw binds that buffer as vPosition, uploads the colour, noise, screen-size, time
 * and drag uniforms, then issues one triangle draw.
 */
package com.torvovex.secretplanetandroid.demo;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.torvovex.secretplanetandroid.view.ShaderController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class MyPlanet
{
    /**
     * Each vertex takes three floats (x, y, z), matching what the sphere generator writes; the
     * attribute pointer and the draw count both depend on it.
     */
    private final int COORDS_PER_VERTEX = 3;

    private final float[] mPlanetAcme;
    private FloatBuffer     mVertexBuffer;
    private final float[] mColor;
    private       int     mPositionHandle       = 0;
    private       int     mColorHandle          = 0;


    private int mProgram;

    public MyPlanet(Context context)
    {
        float mRadius = 2f;
        int sectorCount = 50;
        int stackCount = 50;
        // With 50 divisions each way the generator emits a 51 by 51 grid of points, 2601 vertices
        // or 7803 floats.
        mPlanetAcme = new Planet().generateSphereVertices(mRadius, sectorCount, stackCount);

        mColor = new float[] {0.0f, 1.0f, 0.0f, 1.0f};
        // Four bytes per float, so 7803 floats need 31212 bytes; GL reads vertex data from a
        // direct buffer in native byte order.
        ByteBuffer bb0 = ByteBuffer.allocateDirect(mPlanetAcme.length * 4);
        bb0.order(ByteOrder.nativeOrder());
        mVertexBuffer = bb0.asFloatBuffer();
        mVertexBuffer.put(mPlanetAcme);
        mVertexBuffer.position(0);
        String vertexCode = ShaderController.loadShaderCodeFromFile("planet_vertex.glsl", context);

        String fragmentCode = ShaderController.loadShaderCodeFromFile("planet_fragment.glsl", context);
        Log.e(vertexCode,fragmentCode);
        mProgram = ShaderController.createGLProgram(vertexCode, fragmentCode);
    }

    /**
     * Animation clock passed to the shader as time1; it starts at 1.2 and grows by 0.02 per draw,
     * so after 10 frames it is 1.4, tied to frame rate rather than elapsed time.
     */
    private float temp = 1.2F;

    public void draw(float r, float g, float b,float grain,float iNumj,float iff,int maxInt,float mMoveX,float mMoveY)
    {
        temp+=0.02F;
        GLES30.glUseProgram(mProgram);

        mPositionHandle = GLES30.glGetAttribLocation(mProgram, "vPosition");
        GLES30.glEnableVertexAttribArray(mPositionHandle);
        mVertexBuffer.position(0);
        GLES30.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES30.GL_FLOAT, false, 0, mVertexBuffer);

        mColorHandle = GLES30.glGetUniformLocation(mProgram, "vColor");


        int r1 = GLES30.glGetUniformLocation(mProgram, "r1");
        int g1 = GLES30.glGetUniformLocation(mProgram, "g1");
        int b1 = GLES30.glGetUniformLocation(mProgram, "b1");
        int grain1 = GLES30.glGetUniformLocation(mProgram, "grain");
        int iNumj1 = GLES30.glGetUniformLocation(mProgram, "iNumj");
        int iff1 = GLES30.glGetUniformLocation(mProgram, "iff");
        int maxInt1 = GLES30.glGetUniformLocation(mProgram, "maxInt");
        int screenX = GLES30.glGetUniformLocation(mProgram, "screenX");
        int screenY = GLES30.glGetUniformLocation(mProgram, "screenY");
        int time1 = GLES30.glGetUniformLocation(mProgram, "time1");
        int moveX = GLES30.glGetUniformLocation(mProgram, "moveX");
        int moveY = GLES30.glGetUniformLocation(mProgram, "moveY");


        GLES30.glBeginQuery(0,0);

        GLES30.glUniform1f(r1, r);
        GLES30.glUniform1f(g1, g);
        GLES30.glUniform1f(b1, b);
        GLES30.glUniform1f(grain1, grain);
        GLES30.glUniform1f(iNumj1, iNumj);
        GLES30.glUniform1f(iff1, iff);
        GLES30.glUniform1i(maxInt1, maxInt);
        GLES30.glUniform1f(screenX, ScreenUtils.getScreenWidth());
        // The vertical size given to the shader is the screen height plus 200 dp converted to
        // pixels, not the viewport height.
        GLES30.glUniform1f(screenY, ScreenUtils.getScreenHeight()+ SizeUtils.dp2px(200));
        GLES30.glUniform1f(time1, temp);
        //拖动参数
        GLES30.glUniform1f(moveX, mMoveX);
        GLES30.glUniform1f(moveY, mMoveY);

        Log.e("----------------",temp+"======"+ScreenUtils.getScreenHeight());

        GLES30.glEndQuery(0);

        GLES30.glUniform4fv(mColorHandle, 1, mColor, 0);


        // Vertex count is floats divided by three: 7803 / 3 = 2601 vertices, read as consecutive
        // triples.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, mPlanetAcme.length / COORDS_PER_VERTEX);

        GLES30.glDisableVertexAttribArray(mPositionHandle);


    }
}
