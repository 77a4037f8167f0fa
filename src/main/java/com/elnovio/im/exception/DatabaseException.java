package com.elnovio.im.exception;

/**
 * @Describe: 数据库异常
 */

public class DatabaseException extends Exception {
}
