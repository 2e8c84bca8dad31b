/*
 * Initialises Realm for the process; this must run before any Realm instance is opened.
 */
package com.pingan.init;

import android.app.Application;

import io.realm.Realm;

/**
 * 主进程启动时的初始化
 */
public class AppInitializer {

    public static void init(Application application) {
        // 初始化本地数据库，RestoreOrderStore 使用默认实例
        Realm.init(application);
    }
}
