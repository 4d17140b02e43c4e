package net.jalnero.junos.pulse.android;

public final class R {}
