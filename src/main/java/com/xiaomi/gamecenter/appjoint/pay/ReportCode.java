/*
 * Declares an empty class with no fields or methods.
 */
package com.xiaomi.gamecenter.appjoint.pay;

public class ReportCode {
}
