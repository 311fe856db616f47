// Planet fragment shader: r1, g1 and b1 range 0-10 and map to a 0-1 colour.
precision mediump float;
uniform float r1;
uniform float g1;
uniform float b1;

void main() {
    gl_FragColor = vec4(clamp(vec3(r1, g1, b1) / 10.0, 0.0, 1.0), 1.0);
}
