// Planet vertex shader: sphere points scaled into clip space, shifted by the drag offset (pixels).
attribute vec4 vPosition;
uniform float screenX;
uniform float screenY;
uniform float moveX;
uniform float moveY;

void main() {
    vec2 move = vec2(moveX / max(screenX, 1.0), moveY / max(screenY, 1.0)) * 2.0;
    gl_Position = vec4(vPosition.xy * 0.4 + move, vPosition.z * 0.4, 1.0);
}
