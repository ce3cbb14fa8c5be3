/*
 * Extends ConfigStorage with one more call, initialize, which takes a Context, a list of keys and
 * the Executor to work with.
 */
package com.bytedance.ttgame.library.luffy.adapter;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * A config storage that is set up before use; keys, when given, are the ones it must hold.
 */
public interface StorageAdapter extends ConfigStorage {
    void initialize(Context context, List<String> keys, Executor executor);
}
