/*
 * Builds and caches one DbManager configuration per user name. Each configuration points to a
 * database file named after the user in the app cache directory, versioned by the installed app's
 * versionCode. Instances live in a static map for the life of the process. The helper registers
 * itself as the upgrade listener, and its upgrade callback performs no migration steps.
 */
package com.cynorio.db;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cynorio.util.CihiApp;
import com.litesuits.common.db.DbManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DaoHelper implements DbManager.DbUpgradeListener {

    private DbManager.DaoConfig mDaoConfig;
    private String dbName;
    private int dbVersion;

    private static Map<String, DaoHelper> sMap = new HashMap<>();

    /**
     * If the package lookup fails, dbVersion stays 0 and that value is passed to the config.
     */
    private DaoHelper(String userName) {
        this.dbName = userName + ".db";
        Application mApplication = CihiApp.getInstance();
        try {
            PackageManager manager = mApplication.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    mApplication.getPackageName(), 0);
            dbVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mDaoConfig = initDaoConfig();
    }

    /**
     * The whole method is synchronized, so concurrent callers with the same name get the same
     * instance. A null name is a valid HashMap key and produces a file named null.db.
     */
    public static synchronized DaoHelper getInstance(String userName) {
        DaoHelper helper = sMap.get(userName);
        if (helper == null) {
            synchronized (DaoHelper.class) {
                if(helper == null){
                    helper = new DaoHelper(userName);
                    sMap.put(userName, helper);
                }
            }
        }
        return helper;
    }

    private DbManager.DaoConfig initDaoConfig() {
        File cacheDir = CihiApp.getInstance().getCacheDir();
        return new DbManager.DaoConfig()
                .setDbVersion(dbVersion)
                .setDbName(dbName).//
                        setAllowTransaction(true).
                        setDbDir(cacheDir).
                        setDbUpgradeListener(this);
    }

    public DbManager.DaoConfig getDaoConfig() {
        return mDaoConfig;
    }


    /**
     * No migration steps are run here when the version changes.
     */
    @Override
    public void onUpgrade(DbManager dbManager, int oldVersion, int newVersion) {
    }
}
