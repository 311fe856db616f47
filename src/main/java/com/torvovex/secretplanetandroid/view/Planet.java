/*
 * Generates points on a sphere's surface as a flat x,y,z float array.
 */
package com.torvovex.secretplanetandroid.view;

import java.util.ArrayList;
import java.util.List;

public class Planet {

    private final float[] mPlanetVertices;

    /**
     * Builds and stores a radius-1, 20 by 20 sphere at construction.
     */
    public Planet() {
        mPlanetVertices = generateSphereVertices(1f, 20, 20);
    }


    /**
     * Rows run from the top (phi 0, y equals radius) to the bottom (phi pi); both loops use <=, so
     * the first and last column repeat one seam point, giving (stacks+1)*(slices+1) points, e.g.
     * 21*21 = 441 for the constructor's call.
     */
    public float[] generateSphereVertices(float radius, int stacks, int slices) {
        List<Float> vertices = new ArrayList<>();

        for (int i = 0; i <= stacks; i++) {
            float phi = (float) (Math.PI * i / stacks);
            float sinPhi = (float) Math.sin(phi);
            float cosPhi = (float) Math.cos(phi);

            for (int j = 0; j <= slices; j++) {
                float theta = (float) (2 * Math.PI * j / slices);
                float sinTheta = (float) Math.sin(theta);
                float cosTheta = (float) Math.cos(theta);

                float x = radius * sinPhi * cosTheta;
                float y = radius * cosPhi;
                float z = radius * sinPhi * sinTheta;

                vertices.add(x);
                vertices.add(y);
                vertices.add(z);
            }
        }

        float[] vertexArray = new float[vertices.size()];
        for (int i = 0; i < vertices.size(); i++) {
            vertexArray[i] = vertices.get(i);
        }

        return vertexArray;
    }


}
