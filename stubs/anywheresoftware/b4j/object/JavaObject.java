// Stand-in for the app toolchain's runtime (not the real library): calls a method of the wrapped object
// by name.
package anywheresoftware.b4j.object;

import java.lang.reflect.Method;

import anywheresoftware.b4a.AbsObjectWrapper;

public class JavaObject extends AbsObjectWrapper<Object> {
    public Object RunMethod(String method, Object[] params) throws Exception {
        Object[] args = params == null ? new Object[0] : params;
        for (Method m : getObject().getClass().getMethods()) {
            // This stub picks the first public method with the same name and argument count,
            // whereas the real JavaObject also matches the argument types.
            if (m.getName().equals(method) && m.getParameterCount() == args.length)
                return m.invoke(getObject(), args);
        }
        throw new NoSuchMethodException(method);
    }
}
