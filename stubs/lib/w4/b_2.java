// Stand-in for the OPPO/HeyTap push callback (minified names); n(code, registerId) reports registration.
package w4;

import java.util.List;

public interface b_2 {
    void a(int code, List list);

    void b(int code);

    void c(int code, int status);

    void d(int code, int status);

    void e(int code, List list);

    void f(int code, List list);

    void g(int code, List list);

    void h(int code, List list);

    void i(int code, List list);

    void j(int code, List list);

    void k(int code, List list);

    void l(int code, String result);

    void m(int code, List list);

    void n(int code, String registerId);
}
