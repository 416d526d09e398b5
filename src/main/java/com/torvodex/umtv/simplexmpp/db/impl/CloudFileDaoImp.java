/*
 * Wraps the account session's greenDAO CloudFileDao in one shared instance, created by getInstance
 * and dropped by init. Its list queries return files newest UpdateTime first and can filter by
 * directory type, organization and file-name substring. Deletes work by organization, per file by
 * fileId, by entity key, or on the whole table.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.gen.account.CloudFileDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class CloudFileDaoImp {
    private static CloudFileDaoImp instance;
    /**
     * Taken from the account DaoSession at construction and kept until init clears the instance.
     */
    private CloudFileDao cloudFileDao;

    private CloudFileDaoImp(Context context) throws UnloginException, AccountException {
        cloudFileDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getCloudFileDao();
    }

    /**
     * Synchronized lazy creation; construction failures propagate and leave instance null, so the
     * next call retries.
     */
    public static synchronized CloudFileDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (instance == null) {
            instance = new CloudFileDaoImp(context);
        }
        return instance;
    }

    public static synchronized void init() {
        instance = null;
    }

    public List<CloudFile> getAllFilesList() {
        return cloudFileDao.queryBuilder().orderDesc(CloudFileDao.Properties.UpdateTime).build().list();
    }

    public List<CloudFile> getFilesListByDirType(String dirType) {
        return cloudFileDao.queryBuilder().where(CloudFileDao.Properties.DirType.eq(dirType)).orderDesc(CloudFileDao.Properties.UpdateTime).build().list();
    }

    /**
     * 根据orgId和文件夹类型展示
     *
     * @param dirType 文件夹类型
     * @param orgId   组织id
     * @return 按更新时间倒序的文件列表
     */
    public List<CloudFile> getFilesListByDirType(String dirType, String orgId) {
        // Both dirType and orgId must match.
        return cloudFileDao.queryBuilder().where(CloudFileDao.Properties.DirType.eq(dirType), CloudFileDao.Properties.OrgId.eq(orgId)).orderDesc(CloudFileDao.Properties.UpdateTime).build().list();
    }

    /**
     * 根据关键字查找本地存储云盘文件
     *
     * @param dirType  文件类型
     * @param orgId    组织id，为空时不按组织过滤
     * @param fileName 文件名
     * @return 按更新时间倒序的文件列表
     */
    public List<CloudFile> getFilesListByFileName(String dirType, String orgId, String fileName) {
        // An empty orgId drops the organization filter and searches every org in that dirType.
        if (TextUtils.isEmpty(orgId)) {
            // fileName sits inside a LIKE pattern, so "rep" matches "report.pdf"; % or _ typed in
            // fileName act as wildcards, and a null fileName becomes "%null%".
            return cloudFileDao.queryBuilder().where(CloudFileDao.Properties.DirType.eq(dirType), CloudFileDao.Properties.FileName.like("%" + fileName + "%")).orderDesc(CloudFileDao.Properties.UpdateTime).build().list();
        }
        return cloudFileDao.queryBuilder().where(CloudFileDao.Properties.DirType.eq(dirType), CloudFileDao.Properties.OrgId.eq(orgId), CloudFileDao.Properties.FileName.like("%" + fileName + "%")).orderDesc(CloudFileDao.Properties.UpdateTime).build().list();
    }

    public long addFile(CloudFile cloudFile) {
        if (cloudFile == null) {
            return -1;
        }
        // A null argument returns -1; otherwise insert returns the new row's key.
        return cloudFileDao.insert(cloudFile);
    }

    public void addFiles(List<CloudFile> cloudFies) {
        if (cloudFies == null || cloudFies.size() == 0) {
            return;
        }
        cloudFileDao.insertInTx(cloudFies);
    }

    public void deleteOrgIdFiles(String orgId) {
        // An empty orgId returns without deleting anything.
        if (TextUtils.isEmpty(orgId)) {
            return;
        }
        cloudFileDao.queryBuilder().where(CloudFileDao.Properties.OrgId.eq(orgId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteFiles(List<CloudFile> cloudFies) {
        if (cloudFies == null || cloudFies.size() == 0) {
            return;
        }
        // A file without an orgId is matched on fileId plus dirType; one with an orgId is matched
        // on fileId plus orgId, whatever its dirType.
        for (CloudFile cloudFile : cloudFies) {
            QueryBuilder<CloudFile> queryBuilder = cloudFileDao.queryBuilder();
            if (TextUtils.isEmpty(cloudFile.getOrgId())) {
                queryBuilder.where(CloudFileDao.Properties.FileId.eq(cloudFile.getFileId()), CloudFileDao.Properties.DirType.eq(cloudFile.getDirType())).buildDelete().executeDeleteWithoutDetachingEntities();
            } else {
                queryBuilder.where(CloudFileDao.Properties.FileId.eq(cloudFile.getFileId()), CloudFileDao.Properties.OrgId.eq(cloudFile.getOrgId())).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }

    public void deleteFile(CloudFile cloudFile) {
        // Deletes by the entity's primary key, so the object must carry its stored Id.
        if (cloudFile != null) cloudFileDao.delete(cloudFile);
    }

    /** Empties the table (used when the account's data is cleared). */
    public void deleteAll() {
        cloudFileDao.deleteAll();
    }
}
