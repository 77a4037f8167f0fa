/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.elnovio.lover;

public final class R$xml
{
}
