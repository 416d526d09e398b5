/*
 * Builds one database session that owns a DAO for each of 28 entity tables and hands them out
 * through getters. The constructor works in three passes. First it copies each table's DaoConfig
 * from the supplied map and gives the copy an identity scope of the requested type. Then it builds
 * each DAO on its copy, with this session as owner. Last, it registers each DAO with the base
 * session under its entity class. The configs stay in fields after construction so that clear()
 * can empty every table's identity scope in one call, while the getters just return the DAOs built
 * here.
 */
package com.alverio.torvodex.dao.account;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each table's configuration, each holding the identity scope set up in
     * the constructor. clear() reaches the scopes through these fields rather than through the
     * DAOs.
     */
    private final DaoConfig personInfoDaoConfig;
    private final DaoConfig chatMsgDaoConfig;
    private final DaoConfig serviceMsgDaoConfig;
    private final DaoConfig helperMsgDaoConfig;
    private final DaoConfig reliableNoticeDaoConfig;
    private final DaoConfig reliableNoticeInfoDaoConfig;
    private final DaoConfig systemMsgDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig departmentInfoDaoConfig;
    private final DaoConfig groupInfoDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig chatInfoDaoConfig;
    private final DaoConfig orgMemberDaoConfig;
    private final DaoConfig orgMembDeptDaoConfig;
    private final DaoConfig orgInfoDaoConfig;
    private final DaoConfig aDConfigDaoConfig;
    private final DaoConfig friendBeanDaoConfig;
    private final DaoConfig serviceConfigDaoConfig;
    private final DaoConfig etagDaoConfig;
    private final DaoConfig localFileDaoConfig;
    private final DaoConfig cloudFileDaoConfig;
    private final DaoConfig presenceStateDaoConfig;
    private final DaoConfig phoneContactDaoConfig;
    private final DaoConfig operationRecordDaoConfig;
    private final DaoConfig circleMessageDaoConfig;
    private final DaoConfig workLineDaoConfig;
    private final DaoConfig workLineLikeDaoConfig;
    private final DaoConfig workLineCommentDaoConfig;

    /**
     * One DAO per entity table, built once in the constructor on the matching config above and
     * returned unchanged by the getters for the life of the session.
     */
    private final PersonInfoDao personInfoDao;
    private final ChatMsgDao chatMsgDao;
    private final ServiceMsgDao serviceMsgDao;
    private final HelperMsgDao helperMsgDao;
    private final ReliableNoticeDao reliableNoticeDao;
    private final ReliableNoticeInfoDao reliableNoticeInfoDao;
    private final SystemMsgDao systemMsgDao;
    private final UserInfoDao userInfoDao;
    private final DepartmentInfoDao departmentInfoDao;
    private final GroupInfoDao groupInfoDao;
    private final GroupMemberDao groupMemberDao;
    private final ChatInfoDao chatInfoDao;
    private final OrgMemberDao orgMemberDao;
    private final OrgMembDeptDao orgMembDeptDao;
    private final OrgInfoDao orgInfoDao;
    private final ADConfigDao aDConfigDao;
    private final FriendBeanDao friendBeanDao;
    private final ServiceConfigDao serviceConfigDao;
    private final EtagDao etagDao;
    private final LocalFileDao localFileDao;
    private final CloudFileDao cloudFileDao;
    private final PresenceStateDao presenceStateDao;
    private final PhoneContactDao phoneContactDao;
    private final OperationRecordDao operationRecordDao;
    private final CircleMessageDao circleMessageDao;
    private final WorkLineDao workLineDao;
    private final WorkLineLikeDao workLineLikeDao;
    private final WorkLineCommentDao workLineCommentDao;

    /**
     * Each of the 28 DAO classes must have an entry in daoConfigMap. A missing entry makes get
     * return null, and the clone call on it throws NullPointerException, so construction stops
     * before any DAO is built. The same identity scope type is applied to every table, so all DAOs
     * of one session follow one caching policy.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Passes the database to AbstractDaoSession, which keeps it for session-wide work such as
        // running a block inside a transaction.
        super(db);

        // Clones the map's config rather than using it directly, so the identity scope set up on
        // the next line belongs to this session's copy only. A second session built from the same
        // map gets its own scopes instead of sharing cached entities with this one. Each following
        // pair repeats these two steps for another table.
        personInfoDaoConfig = daoConfigMap.get(PersonInfoDao.class).clone();
        personInfoDaoConfig.initIdentityScope(type);

        chatMsgDaoConfig = daoConfigMap.get(ChatMsgDao.class).clone();
        chatMsgDaoConfig.initIdentityScope(type);

        serviceMsgDaoConfig = daoConfigMap.get(ServiceMsgDao.class).clone();
        serviceMsgDaoConfig.initIdentityScope(type);

        helperMsgDaoConfig = daoConfigMap.get(HelperMsgDao.class).clone();
        helperMsgDaoConfig.initIdentityScope(type);

        reliableNoticeDaoConfig = daoConfigMap.get(ReliableNoticeDao.class).clone();
        reliableNoticeDaoConfig.initIdentityScope(type);

        reliableNoticeInfoDaoConfig = daoConfigMap.get(ReliableNoticeInfoDao.class).clone();
        reliableNoticeInfoDaoConfig.initIdentityScope(type);

        systemMsgDaoConfig = daoConfigMap.get(SystemMsgDao.class).clone();
        systemMsgDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        departmentInfoDaoConfig = daoConfigMap.get(DepartmentInfoDao.class).clone();
        departmentInfoDaoConfig.initIdentityScope(type);

        groupInfoDaoConfig = daoConfigMap.get(GroupInfoDao.class).clone();
        groupInfoDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        chatInfoDaoConfig = daoConfigMap.get(ChatInfoDao.class).clone();
        chatInfoDaoConfig.initIdentityScope(type);

        orgMemberDaoConfig = daoConfigMap.get(OrgMemberDao.class).clone();
        orgMemberDaoConfig.initIdentityScope(type);

        orgMembDeptDaoConfig = daoConfigMap.get(OrgMembDeptDao.class).clone();
        orgMembDeptDaoConfig.initIdentityScope(type);

        orgInfoDaoConfig = daoConfigMap.get(OrgInfoDao.class).clone();
        orgInfoDaoConfig.initIdentityScope(type);

        // The field keeps a lower-case first letter before the entity's upper-case prefix, while
        // its getter is named getADConfigDao; both refer to this one config and the DAO built on
        // it.
        aDConfigDaoConfig = daoConfigMap.get(ADConfigDao.class).clone();
        aDConfigDaoConfig.initIdentityScope(type);

        friendBeanDaoConfig = daoConfigMap.get(FriendBeanDao.class).clone();
        friendBeanDaoConfig.initIdentityScope(type);

        serviceConfigDaoConfig = daoConfigMap.get(ServiceConfigDao.class).clone();
        serviceConfigDaoConfig.initIdentityScope(type);

        etagDaoConfig = daoConfigMap.get(EtagDao.class).clone();
        etagDaoConfig.initIdentityScope(type);

        localFileDaoConfig = daoConfigMap.get(LocalFileDao.class).clone();
        localFileDaoConfig.initIdentityScope(type);

        cloudFileDaoConfig = daoConfigMap.get(CloudFileDao.class).clone();
        cloudFileDaoConfig.initIdentityScope(type);

        presenceStateDaoConfig = daoConfigMap.get(PresenceStateDao.class).clone();
        presenceStateDaoConfig.initIdentityScope(type);

        phoneContactDaoConfig = daoConfigMap.get(PhoneContactDao.class).clone();
        phoneContactDaoConfig.initIdentityScope(type);

        operationRecordDaoConfig = daoConfigMap.get(OperationRecordDao.class).clone();
        operationRecordDaoConfig.initIdentityScope(type);

        circleMessageDaoConfig = daoConfigMap.get(CircleMessageDao.class).clone();
        circleMessageDaoConfig.initIdentityScope(type);

        workLineDaoConfig = daoConfigMap.get(WorkLineDao.class).clone();
        workLineDaoConfig.initIdentityScope(type);

        workLineLikeDaoConfig = daoConfigMap.get(WorkLineLikeDao.class).clone();
        workLineLikeDaoConfig.initIdentityScope(type);

        workLineCommentDaoConfig = daoConfigMap.get(WorkLineCommentDao.class).clone();
        workLineCommentDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, since each DAO is handed
        // its config here. Passing this ties each DAO to the session that owns it.
        personInfoDao = new PersonInfoDao(personInfoDaoConfig, this);
        chatMsgDao = new ChatMsgDao(chatMsgDaoConfig, this);
        serviceMsgDao = new ServiceMsgDao(serviceMsgDaoConfig, this);
        helperMsgDao = new HelperMsgDao(helperMsgDaoConfig, this);
        reliableNoticeDao = new ReliableNoticeDao(reliableNoticeDaoConfig, this);
        reliableNoticeInfoDao = new ReliableNoticeInfoDao(reliableNoticeInfoDaoConfig, this);
        systemMsgDao = new SystemMsgDao(systemMsgDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        departmentInfoDao = new DepartmentInfoDao(departmentInfoDaoConfig, this);
        groupInfoDao = new GroupInfoDao(groupInfoDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        chatInfoDao = new ChatInfoDao(chatInfoDaoConfig, this);
        orgMemberDao = new OrgMemberDao(orgMemberDaoConfig, this);
        orgMembDeptDao = new OrgMembDeptDao(orgMembDeptDaoConfig, this);
        orgInfoDao = new OrgInfoDao(orgInfoDaoConfig, this);
        aDConfigDao = new ADConfigDao(aDConfigDaoConfig, this);
        friendBeanDao = new FriendBeanDao(friendBeanDaoConfig, this);
        serviceConfigDao = new ServiceConfigDao(serviceConfigDaoConfig, this);
        etagDao = new EtagDao(etagDaoConfig, this);
        localFileDao = new LocalFileDao(localFileDaoConfig, this);
        cloudFileDao = new CloudFileDao(cloudFileDaoConfig, this);
        presenceStateDao = new PresenceStateDao(presenceStateDaoConfig, this);
        phoneContactDao = new PhoneContactDao(phoneContactDaoConfig, this);
        operationRecordDao = new OperationRecordDao(operationRecordDaoConfig, this);
        circleMessageDao = new CircleMessageDao(circleMessageDaoConfig, this);
        workLineDao = new WorkLineDao(workLineDaoConfig, this);
        workLineLikeDao = new WorkLineLikeDao(workLineLikeDaoConfig, this);
        workLineCommentDao = new WorkLineCommentDao(workLineCommentDaoConfig, this);

        // Registers each DAO under its entity class with the base session, so session-level calls
        // that take an entity or entity class, such as insert or load, can find the matching DAO.
        // Each pairing must name the entity the DAO reads and writes.
        registerDao(PersonInfo.class, personInfoDao);
        registerDao(ChatMsg.class, chatMsgDao);
        registerDao(ServiceMsg.class, serviceMsgDao);
        registerDao(HelperMsg.class, helperMsgDao);
        registerDao(ReliableNotice.class, reliableNoticeDao);
        registerDao(ReliableNoticeInfo.class, reliableNoticeInfoDao);
        registerDao(SystemMsg.class, systemMsgDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(DepartmentInfo.class, departmentInfoDao);
        registerDao(GroupInfo.class, groupInfoDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(ChatInfo.class, chatInfoDao);
        registerDao(OrgMember.class, orgMemberDao);
        registerDao(OrgMembDept.class, orgMembDeptDao);
        registerDao(OrgInfo.class, orgInfoDao);
        registerDao(ADConfig.class, aDConfigDao);
        registerDao(FriendBean.class, friendBeanDao);
        registerDao(ServiceConfig.class, serviceConfigDao);
        registerDao(Etag.class, etagDao);
        registerDao(LocalFile.class, localFileDao);
        registerDao(CloudFile.class, cloudFileDao);
        registerDao(PresenceState.class, presenceStateDao);
        registerDao(PhoneContact.class, phoneContactDao);
        registerDao(OperationRecord.class, operationRecordDao);
        registerDao(CircleMessage.class, circleMessageDao);
        registerDao(WorkLine.class, workLineDao);
        registerDao(WorkLineLike.class, workLineLikeDao);
        registerDao(WorkLineComment.class, workLineCommentDao);
    }
    
    /**
     * Empties the identity scope of every table, so entities cached by this session are dropped
     * and later loads build new objects from the database rows. The database itself is not
     * changed. Objects callers already hold keep their field values but are no longer the
     * instances the session returns for their keys.
     */
    public void clear() {
        // Each config got its own scope in the constructor, so the order of these calls carries no
        // dependency; it simply mirrors the constructor's table order.
        personInfoDaoConfig.getIdentityScope().clear();
        chatMsgDaoConfig.getIdentityScope().clear();
        serviceMsgDaoConfig.getIdentityScope().clear();
        helperMsgDaoConfig.getIdentityScope().clear();
        reliableNoticeDaoConfig.getIdentityScope().clear();
        reliableNoticeInfoDaoConfig.getIdentityScope().clear();
        systemMsgDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        departmentInfoDaoConfig.getIdentityScope().clear();
        groupInfoDaoConfig.getIdentityScope().clear();
        groupMemberDaoConfig.getIdentityScope().clear();
        chatInfoDaoConfig.getIdentityScope().clear();
        orgMemberDaoConfig.getIdentityScope().clear();
        orgMembDeptDaoConfig.getIdentityScope().clear();
        orgInfoDaoConfig.getIdentityScope().clear();
        aDConfigDaoConfig.getIdentityScope().clear();
        friendBeanDaoConfig.getIdentityScope().clear();
        serviceConfigDaoConfig.getIdentityScope().clear();
        etagDaoConfig.getIdentityScope().clear();
        localFileDaoConfig.getIdentityScope().clear();
        cloudFileDaoConfig.getIdentityScope().clear();
        presenceStateDaoConfig.getIdentityScope().clear();
        phoneContactDaoConfig.getIdentityScope().clear();
        operationRecordDaoConfig.getIdentityScope().clear();
        circleMessageDaoConfig.getIdentityScope().clear();
        workLineDaoConfig.getIdentityScope().clear();
        workLineLikeDaoConfig.getIdentityScope().clear();
        workLineCommentDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO built in the constructor, so repeated calls on one
     * session give the same instance backed by the same identity scope.
     */
    public PersonInfoDao getPersonInfoDao() {
        return personInfoDao;
    }

    public ChatMsgDao getChatMsgDao() {
        return chatMsgDao;
    }

    public ServiceMsgDao getServiceMsgDao() {
        return serviceMsgDao;
    }

    public HelperMsgDao getHelperMsgDao() {
        return helperMsgDao;
    }

    public ReliableNoticeDao getReliableNoticeDao() {
        return reliableNoticeDao;
    }

    public ReliableNoticeInfoDao getReliableNoticeInfoDao() {
        return reliableNoticeInfoDao;
    }

    public SystemMsgDao getSystemMsgDao() {
        return systemMsgDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public DepartmentInfoDao getDepartmentInfoDao() {
        return departmentInfoDao;
    }

    public GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public ChatInfoDao getChatInfoDao() {
        return chatInfoDao;
    }

    public OrgMemberDao getOrgMemberDao() {
        return orgMemberDao;
    }

    public OrgMembDeptDao getOrgMembDeptDao() {
        return orgMembDeptDao;
    }

    public OrgInfoDao getOrgInfoDao() {
        return orgInfoDao;
    }

    /**
     * Returns the DAO stored in the aDConfigDao field; the getter name and the field name differ
     * only in capitalisation of the prefix.
     */
    public ADConfigDao getADConfigDao() {
        return aDConfigDao;
    }

    public FriendBeanDao getFriendBeanDao() {
        return friendBeanDao;
    }

    public ServiceConfigDao getServiceConfigDao() {
        return serviceConfigDao;
    }

    public EtagDao getEtagDao() {
        return etagDao;
    }

    public LocalFileDao getLocalFileDao() {
        return localFileDao;
    }

    public CloudFileDao getCloudFileDao() {
        return cloudFileDao;
    }

    public PresenceStateDao getPresenceStateDao() {
        return presenceStateDao;
    }

    public PhoneContactDao getPhoneContactDao() {
        return phoneContactDao;
    }

    public OperationRecordDao getOperationRecordDao() {
        return operationRecordDao;
    }

    public CircleMessageDao getCircleMessageDao() {
        return circleMessageDao;
    }

    public WorkLineDao getWorkLineDao() {
        return workLineDao;
    }

    public WorkLineLikeDao getWorkLineLikeDao() {
        return workLineLikeDao;
    }

    /**
     * Like the other getters it does no lookup; the final field is always set by the end of the
     * constructor, so it is never null here.
     */
    public WorkLineCommentDao getWorkLineCommentDao() {
        return workLineCommentDao;
    }

}
