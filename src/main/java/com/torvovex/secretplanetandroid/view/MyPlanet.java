/*
 * Draws a radius-2 grid of sphere points with a shader program whose look is set only by uniform
 * values passed in each frame. The constructor needs a current OpenGL ES 3 context: it builds the
 * vertex array, copies it into a direct native-order buffer, and compiles a program from two GLSL
 * files loaded through ShaderController. draw then binds that buffer, uploads the caller's
 * parameters plus a time value that grows each call, and issues one draw call. The vertex data is
 * fixed after construction, so only the uniforms change between frames.
 */
package com.torvovex.secretplanetandroid.view;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class MyPlanet {

    private int mProgram;

    private int mPositionHandle = 0;
    private int mColorHandle = 0;

    private final int COORDS_PER_VERTEX = 3;
    /**
     * Flat x,y,z list from generateSphereVertices; its length divided by 3 is the vertex count
     * given to glDrawArrays.
     */
    private final float[] mPlanetAcme;

    /**
     * Sent as vColor on every draw and never written, so that uniform is always all four
     * components zero.
     */
    private final float[] mColor = {0, 0, 0, 0};

    /**
     * Holds the single query object name made by glGenQueries in the constructor.
     */
    private final int[] mQuery = new int[1];

    private FloatBuffer mVertexBuffer;


    /**
     * Sent as time1; grows by 0.02 per draw, e.g. 1.2, 1.22, 1.24, so the animation speed follows
     * the frame rate.
     */
    private float temp=1.2f;


    public MyPlanet(Context context){
        Planet mPlanet = new Planet();
        // 50 stacks and 50 slices give 51 by 51 points of three floats each.
        mPlanetAcme = mPlanet.generateSphereVertices(2.0f, 50, 50);

        // Initialize the buffers.
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                mPlanetAcme.length * 4);

        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        mVertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        mVertexBuffer.put(mPlanetAcme);
        // set the buffer to read the first coordinate
        mVertexBuffer.position(0);



        String vertexShaderCode = ShaderController.loadShaderCodeFromFile(
                "planet_vertex.glsl",
                context);
        String fragmentShaderCode = ShaderController.loadShaderCodeFromFile(
                "planet_fragment.glsl",
                context);
        Log.e(vertexShaderCode, fragmentShaderCode);

        mProgram = ShaderController.createGLProgram(vertexShaderCode, fragmentShaderCode);
        GLES30.glGenQueries(1, mQuery, 0);
    }


    /**
     * Must run on the GL thread with this object's context current; uniform locations are looked
     * up by name on every call, and a name the shader lacks gives -1, which the glUniform calls
     * ignore.
     */
    public void draw(float r1, float g1, float b1, float grain, float iNumj, float iff, int maxInt, float moveX, float moveY, final float screenX, final float screeny) {

        temp +=  0.02f;
        GLES30.glUseProgram(mProgram);
        mPositionHandle = GLES30.glGetAttribLocation(mProgram, "vPosition");
        GLES30.glEnableVertexAttribArray(mPositionHandle);
        // Rewind first, since glVertexAttribPointer reads the client buffer from its current
        // position.
        mVertexBuffer.position(0);
        GLES30.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES30.GL_FLOAT, false, 0, mVertexBuffer);
        mColorHandle = GLES30.glGetUniformLocation(mProgram, "vColor");

        int r1Handle  = GLES30.glGetUniformLocation(mProgram, "r1");
        int g1Handle  = GLES30.glGetUniformLocation(mProgram, "g1");
        int b1Handle  = GLES30.glGetUniformLocation(mProgram, "b1");
        int grainHandle  = GLES30.glGetUniformLocation(mProgram, "grain");
        int iNumjHandle  = GLES30.glGetUniformLocation(mProgram, "iNumj");
        int iffHandle  = GLES30.glGetUniformLocation(mProgram, "iff");
        int maxIntHandle  = GLES30.glGetUniformLocation(mProgram, "maxInt");
        int screenXHandle  = GLES30.glGetUniformLocation(mProgram, "screenX");
        int screenyHandle  = GLES30.glGetUniformLocation(mProgram, "screenY");
        int timeHandle  = GLES30.glGetUniformLocation(mProgram, "time1");
        int moveXHandle  = GLES30.glGetUniformLocation(mProgram, "moveX");
        int moveyHandle  = GLES30.glGetUniformLocation(mProgram, "moveY");

        GLES30.glBeginQuery(GLES30.GL_ANY_SAMPLES_PASSED, mQuery[0]);
        GLES30.glUniform1f(r1Handle, r1);
        GLES30.glUniform1f(g1Handle, g1);
        GLES30.glUniform1f(b1Handle, b1);
        GLES30.glUniform1f(grainHandle, grain);
        GLES30.glUniform1f(iNumjHandle, iNumj);
        GLES30.glUniform1f(iffHandle, iff);
        // maxInt is an int uniform, so it is set with glUniform1i rather than glUniform1f.
        GLES30.glUniform1i(maxIntHandle, maxInt);
        GLES30.glUniform1f(screenXHandle, screenX);
        GLES30.glUniform1f(screenyHandle, screeny);
        GLES30.glUniform1f(timeHandle,temp);
        GLES30.glUniform1f(moveXHandle,moveX);
        GLES30.glUniform1f(moveyHandle,moveY);
        GLES30.glEndQuery(GLES30.GL_ANY_SAMPLES_PASSED);
        GLES30.glUniform4fv(mColorHandle, 1, mColor, 0);

        // The count divides by the floats per vertex, e.g. 7803 / 3 = 2601 vertices.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, mPlanetAcme.length / COORDS_PER_VERTEX);

        // Turn the attribute array off again so later draws in this context don't read from it.
        GLES30.glDisableVertexAttribArray(mPositionHandle);
    }
}
