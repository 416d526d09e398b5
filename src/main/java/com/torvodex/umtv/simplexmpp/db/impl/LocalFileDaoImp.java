package com.torvodex.umtv.simplexmpp.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.gen.account.LocalFileDao;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import java.util.List;

/**
 * Singleton over the LocalFileDao from AccountDBManager.newInstance(context).getAccountDaoSession(context). init() drops the cached
 * instance so the next getInstance fetches the DAO again.
 */
public class LocalFileDaoImp {

    private LocalFileDao localFileDao;

    private static LocalFileDaoImp sDaoImp;

    private LocalFileDaoImp(Context context) throws UnloginException, AccountException {
        localFileDao = AccountDBManager.newInstance(context).getAccountDaoSession(context).getLocalFileDao();
    }

    public static synchronized LocalFileDaoImp getInstance(Context context) throws UnloginException, AccountException {
        if (sDaoImp == null) {
            sDaoImp = new LocalFileDaoImp(context);
        }
        return sDaoImp;
    }

    public static synchronized void init() {
        sDaoImp = null;
    }

    /**
     * 获取全部的本地文件
     */
    public List<LocalFile> getAllFilesList() {
        List<LocalFile> list = localFileDao.queryBuilder().orderDesc(LocalFileDao.Properties.Time).build().list();
        return list;
    }

    /**
     * 搜索文件
     */
    public List<LocalFile> getFilesByName(String filesName) {
        List<LocalFile> list = null;
        if (!TextUtils.isEmpty(filesName)) {
            // The name is wrapped in % on both sides, so a % or _ inside it also acts as a LIKE
            // wildcard. Empty input returns null, not an empty list.
            list = localFileDao.queryBuilder().where(LocalFileDao.Properties.FileName.like("%" + filesName + "%")).build().list();
        }
        return list;
    }

    /**
     * 查询重名的并返回当前文件应该有的名字
     */
    public String getFileNameByName(String name) {
        String result = null;
        if (!TextUtils.isEmpty(name)) {
            result = name;
            // For "a.txt" the header is "a" and the suffix ".txt"; without a dot the header is
            // the whole name and the suffix is empty.
            int dotIndex = name.lastIndexOf(".") < 0 ? name.length() : name.lastIndexOf(".");
            String filesHeaderName = name.substring(0, dotIndex);
            String filesSuffixName = name.substring(dotIndex, name.length());

            int i = 0;
            List<LocalFile> list = localFileDao.queryBuilder().where(LocalFileDao.Properties.FileName.like("%" + filesSuffixName),
                    LocalFileDao.Properties.FileName.like(filesHeaderName + "%")).build().list();
            // Passes repeat until no row equals the current candidate, and each row equal to the
            // candidate bumps the counter. So "a.txt" becomes "a(1).txt", and a "a(1).txt" row
            // makes it "a(2).txt", whatever the query order.
            boolean found = true;
            while (found) {
                found = false;
                for (LocalFile lFile : list) {
                    if (TextUtils.equals(lFile.getFileName(), result)) {
                        i++;
                        result = filesHeaderName + "(" + i + ")" + filesSuffixName;
                        found = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 搜索文件
     */
    public LocalFile getFilesById(String id) {
        // unique() returns null when no row matches and throws if several rows share the FileId.
        LocalFile localFile = localFileDao.queryBuilder().where(LocalFileDao.Properties.FileId.eq(id)).build().unique();
        return localFile;
    }

    /**
     * 添加单个文件
     */
    public long addFile(LocalFile localFile) {
        return (localFile == null) ? -1 : localFileDao.insert(localFile);
    }

    /**
     * 添加多个文件
     */
    public void addFiles(List<LocalFile> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        localFileDao.insertInTx(list);
    }


    /**
     * 刪除单个文件
     */
    public void deleteFile(LocalFile localFile) {
        if (localFile == null) {
            return;
        }
        localFileDao.queryBuilder().where(LocalFileDao.Properties.FileId.eq(localFile.getFileId())).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 刪除多个文件
     */
    public void deleteFiles(List<LocalFile> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (LocalFile file : list) {
            localFileDao.queryBuilder().where(LocalFileDao.Properties.FileId.eq(file.getFileId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /** Empties the table (used when the account's data is cleared). */
    public void deleteAll() {
        localFileDao.deleteAll();
    }

    /**
     * A file already stored under this file id keeps its stored name; otherwise the name is made
     * unique as in getFileNameByName(String).
     */
    public String getFileNameByName(String name, String fileId) {
        if (!TextUtils.isEmpty(fileId)) {
            List<LocalFile> list = localFileDao.queryBuilder().where(LocalFileDao.Properties.FileId.eq(fileId)).build().list();
            if (list != null && list.size() > 0 && !TextUtils.isEmpty(list.get(0).getFileName())) {
                return list.get(0).getFileName();
            }
        }
        return getFileNameByName(name);
    }
}
