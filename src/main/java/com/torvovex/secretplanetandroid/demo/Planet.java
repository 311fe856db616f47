package com.torvovex.secretplanetandroid.demo;

import java.util.ArrayList;
import java.util.List;

public class Planet
{
    private final float[] mPlanetVertices;

    public Planet()
    {
        mPlanetVertices = generateSphereVertices(1.0f, 20, 20);
    }

    /**
     * Generates the vertex positions of a sphere, three floats (x, y, z) per vertex.
     *
     * @param r      radius
     * @param stacks number of divisions from pole to pole
     * @param slices number of divisions around the axis
     *
     */
    public float[] generateSphereVertices(float r, int stacks, int slices) {
        List<Float> vertices = new ArrayList<>();

        // Both loops are inclusive, so the seam column and the pole rows repeat:
        // (stacks+1)*(slices+1) vertices, for example 441 for 20×20.
        for (int i = 0; i <= stacks; i++) {
            // A stacks or slices of 0 divides by zero and yields NaN coordinates.
            float stackAngle = (float) (i * Math.PI / stacks);
            float stackRadius = (float) Math.sin(stackAngle);
            float stackZ = (float) Math.cos(stackAngle);

            for (int j = 0; j <= slices; j++) {
                float sliceAngle = (float) (j * 2 * Math.PI / slices);
                float sliceX = (float) Math.sin(sliceAngle);
                float sliceY = (float) Math.cos(sliceAngle);

                float x = r * stackRadius * sliceY;
                // The cosine term becomes y, so the poles lie on the y axis.
                float y = r * stackZ;
                float z = r * stackRadius * sliceX;

                vertices.add(x);
                vertices.add(y);
                vertices.add(z);
            }
        }

        // 将列表转换为float数组
        float[] result = new float[vertices.size()];
        for (int i = 0; i < vertices.size(); i++) {
            result[i] = vertices.get(i);
        }

        return result;
    }
}
