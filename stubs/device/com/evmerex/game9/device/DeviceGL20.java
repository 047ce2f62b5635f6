// Stand-in for the device's OpenGL ES 2.0 driver (libGDX's AndroidGL20 is JNI into it): hands out object names, compiles and links every shader, draws nothing.
package com.evmerex.game9.device;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.badlogic.gdx.graphics.GL20;

public class DeviceGL20 implements GL20 {
	static final String EXTENSIONS = "GL_OES_compressed_ETC1_RGB8_texture";
	static final Pattern COMMENTS = Pattern.compile("//[^\\n]*|/\\*.*?\\*/", Pattern.DOTALL);
	static final Pattern DECLARATION = Pattern.compile("\\b(attribute|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?(\\w+)\\s+([^;]+);");
	static final Pattern NAME = Pattern.compile("(\\w+)\\s*(?:\\[\\s*(\\d+)\\s*\\])?");
	static final Pattern ELEMENT = Pattern.compile("(\\w+)\\[(\\d+)\\]");
	static final String[] TYPE_NAMES = { "float", "vec2", "vec3", "vec4", "int", "ivec2", "ivec3", "ivec4",
		"bool", "bvec2", "bvec3", "bvec4", "mat2", "mat3", "mat4", "sampler2D", "samplerCube" };
	static final int[] TYPES = { GL_FLOAT, GL_FLOAT_VEC2, GL_FLOAT_VEC3, GL_FLOAT_VEC4, GL_INT, GL_INT_VEC2, GL_INT_VEC3, GL_INT_VEC4,
		GL_BOOL, GL_BOOL_VEC2, GL_BOOL_VEC3, GL_BOOL_VEC4, GL_FLOAT_MAT2, GL_FLOAT_MAT3, GL_FLOAT_MAT4, GL_SAMPLER_2D, GL_SAMPLER_CUBE };

	static class Shader {
		final int type;
		String source = "";

		Shader(int type) {
			this.type = type;
		}
	}

	static class Variable {
		final String name;
		final int type;
		final int size;
		final int location;

		Variable(String name, int type, int size, int location) {
			this.name = name;
			this.type = type;
			this.size = size;
			this.location = location;
		}
	}

	static class Program {
		final ArrayList<Shader> shaders = new ArrayList<Shader>();
		final ArrayList<Variable> attributes = new ArrayList<Variable>();
		final ArrayList<Variable> uniforms = new ArrayList<Variable>();
	}

	// Every object name handed out and not deleted, with its object (shaders and programs) or kind
	final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();
	final HashSet<Integer> enabled = new HashSet<Integer>();
	int lastName = 0;

	int newName(Object object) {
		objects.put(++lastName, object);
		return lastName;
	}

	void genNames(int n, IntBuffer names, String kind) {
		for (int c = 0; c < n; c++)
			names.put(names.position() + c, newName(kind));
	}

	void deleteNames(int n, IntBuffer names) {
		for (int c = 0; c < n; c++)
			objects.remove(names.get(names.position() + c));
	}

	boolean isName(int name, Class<?> type) {
		return type.isInstance(objects.get(name));
	}

	public void glGenTextures(int n, IntBuffer textures) {
		genNames(n, textures, "texture");
	}

	public void glGenBuffers(int n, IntBuffer buffers) {
		genNames(n, buffers, "buffer");
	}

	public void glGenFramebuffers(int n, IntBuffer framebuffers) {
		genNames(n, framebuffers, "framebuffer");
	}

	public void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
		genNames(n, renderbuffers, "renderbuffer");
	}

	public void glDeleteTextures(int n, IntBuffer textures) {
		deleteNames(n, textures);
	}

	public void glDeleteBuffers(int n, IntBuffer buffers) {
		deleteNames(n, buffers);
	}

	public void glDeleteFramebuffers(int n, IntBuffer framebuffers) {
		deleteNames(n, framebuffers);
	}

	public void glDeleteRenderbuffers(int n, IntBuffer renderbuffers) {
		deleteNames(n, renderbuffers);
	}

	public boolean glIsTexture(int texture) {
		return "texture".equals(objects.get(texture));
	}

	public boolean glIsBuffer(int buffer) {
		return "buffer".equals(objects.get(buffer));
	}

	public boolean glIsFramebuffer(int framebuffer) {
		return "framebuffer".equals(objects.get(framebuffer));
	}

	public boolean glIsRenderbuffer(int renderbuffer) {
		return "renderbuffer".equals(objects.get(renderbuffer));
	}

	public int glCreateShader(int type) {
		return newName(new Shader(type));
	}

	public void glShaderSource(int shader, String string) {
		((Shader) objects.get(shader)).source = string;
	}

	public void glDeleteShader(int shader) {
		objects.remove(shader);
	}

	public boolean glIsShader(int shader) {
		return isName(shader, Shader.class);
	}

	/**
	 * Every shader reports a successful compile here, unlike a driver, which reports GL_FALSE for
	 * source with errors. Any other parameter reads 0.
	 */
	public void glGetShaderiv(int shader, int pname, IntBuffer params) {
		if (pname == GL_COMPILE_STATUS)
			params.put(params.position(), GL_TRUE);
		else if (pname == GL_SHADER_TYPE)
			params.put(params.position(), ((Shader) objects.get(shader)).type);
		else
			params.put(params.position(), 0);
	}

	public String glGetShaderInfoLog(int shader) {
		return "";
	}

	public int glCreateProgram() {
		return newName(new Program());
	}

	public void glAttachShader(int program, int shader) {
		((Program) objects.get(program)).shaders.add((Shader) objects.get(shader));
	}

	public void glDetachShader(int program, int shader) {
		((Program) objects.get(program)).shaders.remove(objects.get(shader));
	}

	public void glDeleteProgram(int program) {
		objects.remove(program);
	}

	public boolean glIsProgram(int program) {
		return isName(program, Program.class);
	}

	// Links every program: its active attributes and uniforms are those its shaders declare
	public void glLinkProgram(int program) {
		Program p = (Program) objects.get(program);
		p.attributes.clear();
		p.uniforms.clear();
		// Uniform locations count up from 0 through the shaders in order, with an array taking one
		// location per element: uniform vec4 a[3]; uniform float b; puts a at 0 and b at 3. A
		// driver picks its own locations and may leave out variables the code never uses, while
		// here every declared one is active.
		int uniformLocation = 0;
		for (Shader shader : p.shaders) {
			Matcher declaration = DECLARATION.matcher(COMMENTS.matcher(shader.source).replaceAll(" "));
			while (declaration.find()) {
				// A type missing from TYPE_NAMES, such as a struct, is reported here as vec4,
				// whereas a driver reports the declared type.
				int type = GL_FLOAT_VEC4;
				for (int c = 0; c < TYPE_NAMES.length; c++) {
					if (TYPE_NAMES[c].equals(declaration.group(2)))
						type = TYPES[c];
				}
				Matcher name = NAME.matcher(declaration.group(3));
				while (name.find()) {
					int size = name.group(2) == null ? 1 : Integer.parseInt(name.group(2));
					if (declaration.group(1).equals("attribute")) {
						if (find(p.attributes, name.group(1)) == null)
							p.attributes.add(new Variable(name.group(1), type, size, p.attributes.size()));
					}
					else if (find(p.uniforms, name.group(1)) == null) {
						String reported = name.group(2) == null ? name.group(1) : name.group(1) + "[0]";
						p.uniforms.add(new Variable(reported, type, size, uniformLocation));
						uniformLocation += size;
					}
				}
			}
		}
	}

	static Variable find(ArrayList<Variable> variables, String name) {
		for (Variable variable : variables) {
			if (variable.name.equals(name) || variable.name.equals(name + "[0]"))
				return variable;
		}
		return null;
	}

	public void glGetProgramiv(int program, int pname, IntBuffer params) {
		Program p = (Program) objects.get(program);
		int value = 0;
		// Link and validate status are always true here, even for programs that would fail to link
		// on a device.
		if (pname == GL_LINK_STATUS || pname == GL_VALIDATE_STATUS)
			value = GL_TRUE;
		else if (pname == GL_ACTIVE_ATTRIBUTES)
			value = p.attributes.size();
		else if (pname == GL_ACTIVE_UNIFORMS)
			value = p.uniforms.size();
		else if (pname == GL_ATTACHED_SHADERS)
			value = p.shaders.size();
		else if (pname == GL_ACTIVE_ATTRIBUTE_MAX_LENGTH || pname == GL_ACTIVE_UNIFORM_MAX_LENGTH) {
			for (Variable variable : pname == GL_ACTIVE_ATTRIBUTE_MAX_LENGTH ? p.attributes : p.uniforms)
				value = Math.max(value, variable.name.length() + 1);
		}
		params.put(params.position(), value);
	}

	public String glGetProgramInfoLog(int program) {
		return "";
	}

	String getActive(ArrayList<Variable> variables, int index, IntBuffer size, Buffer type) {
		Variable variable = variables.get(index);
		size.put(size.position(), variable.size);
		((IntBuffer) type).put(type.position(), variable.type);
		return variable.name;
	}

	public String glGetActiveAttrib(int program, int index, IntBuffer size, Buffer type) {
		return getActive(((Program) objects.get(program)).attributes, index, size, type);
	}

	public String glGetActiveUniform(int program, int index, IntBuffer size, Buffer type) {
		return getActive(((Program) objects.get(program)).uniforms, index, size, type);
	}

	public int glGetAttribLocation(int program, String name) {
		Variable variable = find(((Program) objects.get(program)).attributes, name);
		return variable == null ? -1 : variable.location;
	}

	public int glGetUniformLocation(int program, String name) {
		int element = 0;
		Matcher matcher = ELEMENT.matcher(name);
		if (matcher.matches()) {
			name = matcher.group(1);
			element = Integer.parseInt(matcher.group(2));
		}
		Variable variable = find(((Program) objects.get(program)).uniforms, name);
		if (variable == null || element >= variable.size)
			return -1;
		return variable.location + element;
	}

	/**
	 * Every framebuffer reads as complete here, whatever is attached to it.
	 */
	public int glCheckFramebufferStatus(int target) {
		return GL_FRAMEBUFFER_COMPLETE;
	}

	/**
	 * No call ever records an error here, whereas a driver reports bad arguments through this
	 * call.
	 */
	public int glGetError() {
		return GL_NO_ERROR;
	}

	public String glGetString(int name) {
		if (name == GL_VENDOR)
			return "Device stand-in";
		if (name == GL_RENDERER)
			return "Device stand-in, draws nothing";
		if (name == GL_VERSION)
			return "OpenGL ES 2.0";
		if (name == GL_SHADING_LANGUAGE_VERSION)
			return "OpenGL ES GLSL ES 1.00";
		if (name == GL_EXTENSIONS)
			return EXTENSIONS;
		return null;
	}

	public void glGetIntegerv(int pname, IntBuffer params) {
		int value = 0;
		// These limits are fixed here, and any other parameter reads 0, whereas a driver reports
		// its own values.
		if (pname == GL_MAX_TEXTURE_SIZE || pname == GL_MAX_RENDERBUFFER_SIZE)
			value = 4096;
		else if (pname == GL_MAX_TEXTURE_IMAGE_UNITS || pname == GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS || pname == GL_MAX_VERTEX_ATTRIBS)
			value = 8;
		params.put(params.position(), value);
	}

	public void glEnable(int cap) {
		enabled.add(cap);
	}

	public void glDisable(int cap) {
		enabled.remove(cap);
	}

	public boolean glIsEnabled(int cap) {
		return enabled.contains(cap);
	}

	public void glViewport(int x, int y, int width, int height) {}

	// The rest draws, or sets state nothing here reads
	public void glActiveTexture(int a) {}
	/**
	 * The binding is ignored here: attributes keep the location given by their order in the
	 * shaders, whereas a driver applies the bound location at the next link.
	 */
	public void glBindAttribLocation(int a, int b, String c) {}
	public void glBindBuffer(int a, int b) {}
	public void glBindFramebuffer(int a, int b) {}
	public void glBindRenderbuffer(int a, int b) {}
	public void glBindTexture(int a, int b) {}
	public void glBlendColor(float a, float b, float c, float d) {}
	public void glBlendEquation(int a) {}
	public void glBlendEquationSeparate(int a, int b) {}
	public void glBlendFunc(int a, int b) {}
	public void glBlendFuncSeparate(int a, int b, int c, int d) {}
	public void glBufferData(int a, int b, Buffer c, int d) {}
	public void glBufferSubData(int a, int b, int c, Buffer d) {}
	public void glClear(int a) {}
	public void glClearColor(float a, float b, float c, float d) {}
	public void glClearDepthf(float a) {}
	public void glClearStencil(int a) {}
	public void glColorMask(boolean a, boolean b, boolean c, boolean d) {}
	public void glCompileShader(int a) {}
	public void glCompressedTexImage2D(int a, int b, int c, int d, int e, int f, int g, Buffer h) {}
	public void glCompressedTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {}
	public void glCopyTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h) {}
	public void glCopyTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h) {}
	public void glCullFace(int a) {}
	public void glDepthFunc(int a) {}
	public void glDepthMask(boolean a) {}
	public void glDepthRangef(float a, float b) {}
	public void glDisableVertexAttribArray(int a) {}
	public void glDrawArrays(int a, int b, int c) {}
	public void glDrawElements(int a, int b, int c, Buffer d) {}
	public void glDrawElements(int a, int b, int c, int d) {}
	public void glEnableVertexAttribArray(int a) {}
	public void glFinish() {}
	public void glFlush() {}
	public void glFramebufferRenderbuffer(int a, int b, int c, int d) {}
	public void glFramebufferTexture2D(int a, int b, int c, int d, int e) {}
	public void glFrontFace(int a) {}
	public void glGenerateMipmap(int a) {}
	public void glGetAttachedShaders(int a, int b, Buffer c, IntBuffer d) {}
	public void glGetBooleanv(int a, Buffer b) {}
	public void glGetBufferParameteriv(int a, int b, IntBuffer c) {}
	public void glGetFloatv(int a, FloatBuffer b) {}
	public void glGetFramebufferAttachmentParameteriv(int a, int b, int c, IntBuffer d) {}
	public void glGetRenderbufferParameteriv(int a, int b, IntBuffer c) {}
	public void glGetShaderPrecisionFormat(int a, int b, IntBuffer c, IntBuffer d) {}
	public void glGetTexParameterfv(int a, int b, FloatBuffer c) {}
	public void glGetTexParameteriv(int a, int b, IntBuffer c) {}
	public void glGetUniformfv(int a, int b, FloatBuffer c) {}
	public void glGetUniformiv(int a, int b, IntBuffer c) {}
	public void glGetVertexAttribPointerv(int a, int b, Buffer c) {}
	public void glGetVertexAttribfv(int a, int b, FloatBuffer c) {}
	public void glGetVertexAttribiv(int a, int b, IntBuffer c) {}
	public void glHint(int a, int b) {}
	public void glLineWidth(float a) {}
	public void glPixelStorei(int a, int b) {}
	public void glPolygonOffset(float a, float b) {}
	public void glReadPixels(int a, int b, int c, int d, int e, int f, Buffer g) {}
	public void glReleaseShaderCompiler() {}
	public void glRenderbufferStorage(int a, int b, int c, int d) {}
	public void glSampleCoverage(float a, boolean b) {}
	public void glScissor(int a, int b, int c, int d) {}
	public void glShaderBinary(int a, IntBuffer b, int c, Buffer d, int e) {}
	public void glStencilFunc(int a, int b, int c) {}
	public void glStencilFuncSeparate(int a, int b, int c, int d) {}
	public void glStencilMask(int a) {}
	public void glStencilMaskSeparate(int a, int b) {}
	public void glStencilOp(int a, int b, int c) {}
	public void glStencilOpSeparate(int a, int b, int c, int d) {}
	public void glTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {}
	public void glTexParameterf(int a, int b, float c) {}
	public void glTexParameterfv(int a, int b, FloatBuffer c) {}
	public void glTexParameteri(int a, int b, int c) {}
	public void glTexParameteriv(int a, int b, IntBuffer c) {}
	/**
	 * Pixel data is dropped here, as it is in glTexImage2D and glCompressedTexImage2D, so nothing
	 * uploaded can be read back.
	 */
	public void glTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {}
	public void glUniform1f(int a, float b) {}
	public void glUniform1fv(int a, int b, FloatBuffer c) {}
	public void glUniform1i(int a, int b) {}
	public void glUniform1iv(int a, int b, IntBuffer c) {}
	public void glUniform2f(int a, float b, float c) {}
	public void glUniform2fv(int a, int b, FloatBuffer c) {}
	public void glUniform2i(int a, int b, int c) {}
	public void glUniform2iv(int a, int b, IntBuffer c) {}
	public void glUniform3f(int a, float b, float c, float d) {}
	public void glUniform3fv(int a, int b, FloatBuffer c) {}
	public void glUniform3i(int a, int b, int c, int d) {}
	public void glUniform3iv(int a, int b, IntBuffer c) {}
	public void glUniform4f(int a, float b, float c, float d, float e) {}
	public void glUniform4fv(int a, int b, FloatBuffer c) {}
	public void glUniform4i(int a, int b, int c, int d, int e) {}
	public void glUniform4iv(int a, int b, IntBuffer c) {}
	public void glUniformMatrix2fv(int a, int b, boolean c, FloatBuffer d) {}
	public void glUniformMatrix3fv(int a, int b, boolean c, FloatBuffer d) {}
	public void glUniformMatrix4fv(int a, int b, boolean c, FloatBuffer d) {}
	public void glUseProgram(int a) {}
	public void glValidateProgram(int a) {}
	public void glVertexAttrib1f(int a, float b) {}
	public void glVertexAttrib1fv(int a, FloatBuffer b) {}
	public void glVertexAttrib2f(int a, float b, float c) {}
	public void glVertexAttrib2fv(int a, FloatBuffer b) {}
	public void glVertexAttrib3f(int a, float b, float c, float d) {}
	public void glVertexAttrib3fv(int a, FloatBuffer b) {}
	public void glVertexAttrib4f(int a, float b, float c, float d, float e) {}
	public void glVertexAttrib4fv(int a, FloatBuffer b) {}
	public void glVertexAttribPointer(int a, int b, int c, boolean d, int e, Buffer f) {}
	public void glVertexAttribPointer(int a, int b, int c, boolean d, int e, int f) {}
}
