// Stand-in for the app toolchain's runtime (not the real library): calls a method of Target by reflection.
package anywheresoftware.b4a.agraham.reflection;

public class Reflection {
    public Object Target;

    /** types name each parameter's class; "java.lang.float" and "java.lang.int" are the primitives. */
    public Object RunMethod4(String method, Object[] params, String[] types) throws Exception {
        Class<?>[] classes = new Class<?>[types.length];
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case "java.lang.float":
                    classes[i] = float.class;
                    break;
                case "java.lang.int":
                    classes[i] = int.class;
                    break;
                default:
                    classes[i] = Class.forName(types[i]);
            }
        }
        return Target.getClass().getMethod(method, classes).invoke(Target, params);
    }
}
