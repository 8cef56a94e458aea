/*
 * Stand-in for the GPU behind the GLWallpaperService replacement: a GL10 that draws nothing. It
 * answers what the project asks of it: new texture names from glGenTextures, a maximum texture
 * size from glGetIntegerv and GL_NO_ERROR from glGetError; every other call returns zero, and each
 * call is counted by name so that a run can see what GL was asked to do.
 */
package net.rbgrn.android.glwallpaperservice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class GL10StandIn implements InvocationHandler {
	public static final int MAX_TEXTURE_SIZE = 2048;

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
	private final Map<String, Integer> m_Calls = new HashMap<String, Integer>();
	private int m_NextTextureName = 1;

	/** How many times GL was asked to run the call of this name, such as "glDrawElements". */
	public synchronized int calls(String name) {
		Integer count = m_Calls.get(name);
		return count == null ? 0 : count;
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals"))
				return proxy == args[0];
			return name.equals("hashCode") ? System.identityHashCode(proxy) : "GL10StandIn";
		}
		m_Calls.put(name, calls(name) + 1);
		// The IntBuffer form of glGenTextures gets no names here, unlike real GL, which fills the
		// buffer.
		if (name.equals("glGenTextures") && args[1] instanceof int[]) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				names[(Integer) args[2] + i] = m_NextTextureName++;
		} else if (name.equals("glGetIntegerv") && args[1] instanceof int[] && (Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
			((int[]) args[1])[(Integer) args[2]] = MAX_TEXTURE_SIZE;
		}
		// glGetString gives null here, and other glGetIntegerv names leave the array untouched,
		// unlike real GL, which returns the string or value.
		Class<?> type = method.getReturnType();
		if (type == int.class)
			return 0;
		if (type == boolean.class)
			return false;
		return null;
	}
}
