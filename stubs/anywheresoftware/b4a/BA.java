// Stand-in for the B4A runtime's BA class (the B4A engine is not rebuilt here): only the members that
// ADokUtils calls. raiseEvent2 hands an event to the B4A program as B4A does, by calling the program's
// sub named "_" + event name, if the program has one with that many parameters.
package anywheresoftware.b4a;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

public class BA {
	public final Context context;
	private final Object program;

	public BA(Context context, Object program) {
		this.context = context;
		this.program = program;
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		for (Method m : program.getClass().getMethods()) {
			if (m.getName().equals("_" + event) && m.getParameterCount() == params.length) {
				try {
					return m.invoke(program, params);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return null;
	}

	@Retention(RetentionPolicy.RUNTIME)
	public static @interface ShortName { String value(); }

	@Retention(RetentionPolicy.RUNTIME)
	public static @interface Version { float value(); }
}
