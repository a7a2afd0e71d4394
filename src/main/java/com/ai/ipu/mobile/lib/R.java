package com.ai.ipu.mobile.lib;

public final class R{

}
