/*
 * Declares an empty class with no fields or methods.
 */
package com.mirozo.qzqfightoutside.http.upLoad;

public class RetrofitClient {
}
