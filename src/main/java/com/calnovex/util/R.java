package com.calnovex.util;

public final class R {
    private R() {}
}
