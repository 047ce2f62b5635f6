// Untextured: fills with u_color. Vertex shader, then the fragment shader after [fragment].
attribute vec4 a_position;
uniform mat4 u_projTrans;

void main() {
	gl_Position = u_projTrans * a_position;
}
[fragment]
#ifdef GL_ES
precision mediump float;
#endif
uniform vec4 u_color;

void main() {
	gl_FragColor = u_color;
}
