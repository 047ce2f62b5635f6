// Texture (unit 0) tinted by u_color; also used by the SpriteBatch. Vertex shader, then the fragment shader after [fragment].
attribute vec4 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
varying vec2 v_texCoord;

void main() {
	v_texCoord = a_texCoord0;
	gl_Position = u_projTrans * a_position;
}
[fragment]
#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec4 u_color;
varying vec2 v_texCoord;

void main() {
	gl_FragColor = u_color * texture2D(u_texture, v_texCoord);
}
