package app.reflect;

public class ReflectiveInstantiator<T> implements Factory<T> {
    // 目标类，实例化依赖于这个 Class
    private Class<T> clazz;

    public ReflectiveInstantiator(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T instantiate() {
        // Every Throwable, including InstantiationException, IllegalAccessException and Errors,
        // reaches the caller unchanged, not wrapped. The caller's throws clause does not declare
        // any of them.
        try {
            // 反射调用默认构造器生成新对象，注意该类必须有可访问的无参构造函数
            return clazz.newInstance();
        } catch (Throwable e) {
            // 捕获异常并通过 sneakyThrow 重新抛出，避免在调用处被要求显式声明 checked exception
            sneakyThrow(e);
            // 由于 sneakyThrow 永远不返回，这句是占位用以满足编译器要求
            return null;
        }
    }

    // 使用泛型“欺骗”编译器的技巧，利用类型擦除把 checked exception 变成 runtime exception
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
