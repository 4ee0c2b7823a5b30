package com.gallarix.core.common.logging;

/** Log calls handed to code loaded from the protected dex. */
public interface ILogServices {
    void v(Object... data);

    void i(String message);

    void w(String message);

    void w(String message, Throwable e);

    void e(String message, Throwable e);
}
