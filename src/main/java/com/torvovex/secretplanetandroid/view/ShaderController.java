package com.torvovex.secretplanetandroid.view;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads shader source from assets and builds the GL program from it. createGLProgram needs a
 * current GL context, so it runs on the GL thread.
 */
public class ShaderController {

    private static final String TAG = "ShaderController";

    /**
     * Returns the asset's text line by line; a missing or unreadable file gives what was read so
     * far, usually "".
     */
    public static String loadShaderCodeFromFile(String fileName, Context context) {
        StringBuilder code = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                code.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code.toString();
    }

    /**
     * Compiles both shaders and links them. Compile and link errors are logged; the program id is
     * returned either way.
     */
    public static int createGLProgram(String vertexCode, String fragmentCode) {
        int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexCode);
        int fragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentCode);
        int program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, vertexShader);
        GLES30.glAttachShader(program, fragmentShader);
        GLES30.glLinkProgram(program);
        int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link: " + GLES30.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String code) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, code);
        GLES30.glCompileShader(shader);
        int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES30.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
