package com.privavia.cggs.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
