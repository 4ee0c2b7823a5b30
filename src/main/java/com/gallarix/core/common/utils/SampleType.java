package com.gallarix.core.common.utils;

/** Kinds of sample files under getDir("samples"); name() + ".txt" is the file name. */
public enum SampleType {
    connectivity
}
