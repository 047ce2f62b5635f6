// Copies the framebuffer texture (unit 0) to the screen. Vertex shader, then the fragment shader after [fragment].
attribute vec4 a_position;
attribute vec2 a_texCoord0;
varying vec2 v_texCoord;

void main() {
	v_texCoord = a_texCoord0;
	gl_Position = a_position;
}
[fragment]
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
varying vec2 v_texCoord;

void main() {
	gl_FragColor = texture2D(u_texture, v_texCoord);
}
