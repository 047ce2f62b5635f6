// Draws the screen (unit 0) displaced by the red/green of the warp texture (unit 1), scaled by u_strength.
// Vertex shader, then the fragment shader after [fragment].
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
uniform sampler2D u_textureScreen;
uniform sampler2D u_textureWarp;
uniform vec2 u_viewportSize;
uniform float u_strength;
uniform vec4 u_color;
varying vec2 v_texCoord;

void main() {
	vec2 offset = (texture2D(u_textureWarp, v_texCoord).rg * 2.0 - 1.0) * u_strength;
	gl_FragColor = u_color * texture2D(u_textureScreen, gl_FragCoord.xy / u_viewportSize + offset);
}
