/*
 * Builds one greenDAO session over a single Database: it gives every account entity its own DAO
 * and lets all of them share the same connection and the same identity-scope policy. The
 * constructor works in three stages. It clones and initialises a per-entity DaoConfig, builds each
 * DAO from that config, then registers each DAO under its entity class so the session's generic
 * methods can find it. After that the session is read-only apart from clear(), which empties the
 * cached entities in every config. The getters hand out the DAO instances that were built once in
 * the constructor.
 */
package com.torvodex.umtv.simplexmpp.db.gen.account;

import com.torvodex.umtv.simplexmpp.db.account.ADConfig;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.CircleMessage;
import com.torvodex.umtv.simplexmpp.db.account.CloudFile;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;
import com.torvodex.umtv.simplexmpp.db.account.HelperMsg;
import com.torvodex.umtv.simplexmpp.db.account.Invoice;
import com.torvodex.umtv.simplexmpp.db.account.LocalFile;
import com.torvodex.umtv.simplexmpp.db.account.MoosClassInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;
import com.torvodex.umtv.simplexmpp.db.account.OperationRecord;
import com.torvodex.umtv.simplexmpp.db.account.OrderItems;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.db.account.PresenceState;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.account.ServiceConfig;
import com.torvodex.umtv.simplexmpp.db.account.ServiceMsg;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.account.ValidCodeEntity;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineComment;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineDetail;
import com.torvodex.umtv.simplexmpp.db.account.WorkLineLike;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Each entity has three linked members: a DaoConfig, the DAO built from it, and an entry in the
 * entity-to-DAO map kept by AbstractDaoSession. Adding an entity means adding a line in each
 * constructor stage, a line in clear() and a getter; otherwise its cache is never cleared, or the
 * generic session calls do not find its DAO.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configs, each holding one entity's table metadata and, once
     * initIdentityScope has run, that entity's identity scope for this session. They are kept as
     * fields, not only passed to the DAOs, because clear() must reach the same config objects the
     * DAOs read from.
     */
    private final DaoConfig aDConfigDaoConfig;
    private final DaoConfig chatInfoDaoConfig;
    private final DaoConfig chatMsgDaoConfig;
    private final DaoConfig circleMessageDaoConfig;
    private final DaoConfig cloudFileDaoConfig;
    private final DaoConfig departmentInfoDaoConfig;
    private final DaoConfig etagDaoConfig;
    private final DaoConfig friendBeanDaoConfig;
    private final DaoConfig groupInfoDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig helperMsgDaoConfig;
    private final DaoConfig invoiceDaoConfig;
    private final DaoConfig localFileDaoConfig;
    private final DaoConfig moosClassInfoDaoConfig;
    private final DaoConfig moosMemberInfoDaoConfig;
    private final DaoConfig moosSchoolInfoDaoConfig;
    private final DaoConfig operationRecordDaoConfig;
    private final DaoConfig orderItemsDaoConfig;
    private final DaoConfig orgInfoDaoConfig;
    private final DaoConfig orgMembDeptDaoConfig;
    private final DaoConfig orgMemberDaoConfig;
    private final DaoConfig personInfoDaoConfig;
    private final DaoConfig phoneContactDaoConfig;
    private final DaoConfig phoneContactRelationDaoConfig;
    private final DaoConfig presenceStateDaoConfig;
    private final DaoConfig reliableNoticeDaoConfig;
    private final DaoConfig reliableNoticeInfoDaoConfig;
    private final DaoConfig serviceConfigDaoConfig;
    private final DaoConfig serviceMsgDaoConfig;
    private final DaoConfig systemMsgDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig validCodeEntityDaoConfig;
    private final DaoConfig workLineDaoConfig;
    private final DaoConfig workLineCommentDaoConfig;
    private final DaoConfig workLineDetailDaoConfig;
    private final DaoConfig workLineLikeDaoConfig;

    /**
     * One DAO per entity, all created in the constructor against the same Database passed to
     * super(db). Because the fields are final and set once, every getter returns the same instance
     * for the whole life of the session, and objects cached in a DAO's identity scope stay valid
     * until clear() runs.
     */
    private final ADConfigDao aDConfigDao;
    private final ChatInfoDao chatInfoDao;
    private final ChatMsgDao chatMsgDao;
    private final CircleMessageDao circleMessageDao;
    private final CloudFileDao cloudFileDao;
    private final DepartmentInfoDao departmentInfoDao;
    private final EtagDao etagDao;
    private final FriendBeanDao friendBeanDao;
    private final GroupInfoDao groupInfoDao;
    private final GroupMemberDao groupMemberDao;
    private final HelperMsgDao helperMsgDao;
    private final InvoiceDao invoiceDao;
    private final LocalFileDao localFileDao;
    private final MoosClassInfoDao moosClassInfoDao;
    private final MoosMemberInfoDao moosMemberInfoDao;
    private final MoosSchoolInfoDao moosSchoolInfoDao;
    private final OperationRecordDao operationRecordDao;
    private final OrderItemsDao orderItemsDao;
    private final OrgInfoDao orgInfoDao;
    private final OrgMembDeptDao orgMembDeptDao;
    private final OrgMemberDao orgMemberDao;
    private final PersonInfoDao personInfoDao;
    private final PhoneContactDao phoneContactDao;
    private final PhoneContactRelationDao phoneContactRelationDao;
    private final PresenceStateDao presenceStateDao;
    private final ReliableNoticeDao reliableNoticeDao;
    private final ReliableNoticeInfoDao reliableNoticeInfoDao;
    private final ServiceConfigDao serviceConfigDao;
    private final ServiceMsgDao serviceMsgDao;
    private final SystemMsgDao systemMsgDao;
    private final UserInfoDao userInfoDao;
    private final ValidCodeEntityDao validCodeEntityDao;
    private final WorkLineDao workLineDao;
    private final WorkLineCommentDao workLineCommentDao;
    private final WorkLineDetailDao workLineDetailDao;
    private final WorkLineLikeDao workLineLikeDao;

    /**
     * Preconditions: daoConfigMap must have an entry for every DAO class named below, and type
     * decides whether each DAO caches loaded entities by key. With IdentityScopeType.None no scope
     * is created. With Session, each DAO gets its own cache tied to this session. A missing map
     * entry makes get return null, and the following clone() throws a NullPointerException, so the
     * session cannot be built.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the Database in the base session, where the session's transaction helpers and the
        // DAOs built below reach it.
        super(db);

        // The map's config is cloned, not used directly, because the map may be shared by several
        // sessions. Starting the identity scope on the shared object would make every session read
        // the same cache, so one session's clear() would wipe the entities another session still
        // relies on.
        aDConfigDaoConfig = daoConfigMap.get(ADConfigDao.class).clone();
        // Must follow the clone and come before the DAO is built, because the DAO picks up
        // whatever identity scope the config holds when it is constructed.
        aDConfigDaoConfig.initIdentityScope(type);

        // Every block from here on repeats the same two steps, clone then initIdentityScope, for
        // one entity, so every DAO ends up with the same caching mode given by type.
        chatInfoDaoConfig = daoConfigMap.get(ChatInfoDao.class).clone();
        chatInfoDaoConfig.initIdentityScope(type);

        chatMsgDaoConfig = daoConfigMap.get(ChatMsgDao.class).clone();
        chatMsgDaoConfig.initIdentityScope(type);

        circleMessageDaoConfig = daoConfigMap.get(CircleMessageDao.class).clone();
        circleMessageDaoConfig.initIdentityScope(type);

        cloudFileDaoConfig = daoConfigMap.get(CloudFileDao.class).clone();
        cloudFileDaoConfig.initIdentityScope(type);

        departmentInfoDaoConfig = daoConfigMap.get(DepartmentInfoDao.class).clone();
        departmentInfoDaoConfig.initIdentityScope(type);

        etagDaoConfig = daoConfigMap.get(EtagDao.class).clone();
        etagDaoConfig.initIdentityScope(type);

        friendBeanDaoConfig = daoConfigMap.get(FriendBeanDao.class).clone();
        friendBeanDaoConfig.initIdentityScope(type);

        groupInfoDaoConfig = daoConfigMap.get(GroupInfoDao.class).clone();
        groupInfoDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        helperMsgDaoConfig = daoConfigMap.get(HelperMsgDao.class).clone();
        helperMsgDaoConfig.initIdentityScope(type);

        invoiceDaoConfig = daoConfigMap.get(InvoiceDao.class).clone();
        invoiceDaoConfig.initIdentityScope(type);

        localFileDaoConfig = daoConfigMap.get(LocalFileDao.class).clone();
        localFileDaoConfig.initIdentityScope(type);

        moosClassInfoDaoConfig = daoConfigMap.get(MoosClassInfoDao.class).clone();
        moosClassInfoDaoConfig.initIdentityScope(type);

        moosMemberInfoDaoConfig = daoConfigMap.get(MoosMemberInfoDao.class).clone();
        moosMemberInfoDaoConfig.initIdentityScope(type);

        moosSchoolInfoDaoConfig = daoConfigMap.get(MoosSchoolInfoDao.class).clone();
        moosSchoolInfoDaoConfig.initIdentityScope(type);

        operationRecordDaoConfig = daoConfigMap.get(OperationRecordDao.class).clone();
        operationRecordDaoConfig.initIdentityScope(type);

        orderItemsDaoConfig = daoConfigMap.get(OrderItemsDao.class).clone();
        orderItemsDaoConfig.initIdentityScope(type);

        orgInfoDaoConfig = daoConfigMap.get(OrgInfoDao.class).clone();
        orgInfoDaoConfig.initIdentityScope(type);

        orgMembDeptDaoConfig = daoConfigMap.get(OrgMembDeptDao.class).clone();
        orgMembDeptDaoConfig.initIdentityScope(type);

        orgMemberDaoConfig = daoConfigMap.get(OrgMemberDao.class).clone();
        orgMemberDaoConfig.initIdentityScope(type);

        personInfoDaoConfig = daoConfigMap.get(PersonInfoDao.class).clone();
        personInfoDaoConfig.initIdentityScope(type);

        phoneContactDaoConfig = daoConfigMap.get(PhoneContactDao.class).clone();
        phoneContactDaoConfig.initIdentityScope(type);

        phoneContactRelationDaoConfig = daoConfigMap.get(PhoneContactRelationDao.class).clone();
        phoneContactRelationDaoConfig.initIdentityScope(type);

        presenceStateDaoConfig = daoConfigMap.get(PresenceStateDao.class).clone();
        presenceStateDaoConfig.initIdentityScope(type);

        reliableNoticeDaoConfig = daoConfigMap.get(ReliableNoticeDao.class).clone();
        reliableNoticeDaoConfig.initIdentityScope(type);

        reliableNoticeInfoDaoConfig = daoConfigMap.get(ReliableNoticeInfoDao.class).clone();
        reliableNoticeInfoDaoConfig.initIdentityScope(type);

        serviceConfigDaoConfig = daoConfigMap.get(ServiceConfigDao.class).clone();
        serviceConfigDaoConfig.initIdentityScope(type);

        serviceMsgDaoConfig = daoConfigMap.get(ServiceMsgDao.class).clone();
        serviceMsgDaoConfig.initIdentityScope(type);

        systemMsgDaoConfig = daoConfigMap.get(SystemMsgDao.class).clone();
        systemMsgDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        validCodeEntityDaoConfig = daoConfigMap.get(ValidCodeEntityDao.class).clone();
        validCodeEntityDaoConfig.initIdentityScope(type);

        workLineDaoConfig = daoConfigMap.get(WorkLineDao.class).clone();
        workLineDaoConfig.initIdentityScope(type);

        workLineCommentDaoConfig = daoConfigMap.get(WorkLineCommentDao.class).clone();
        workLineCommentDaoConfig.initIdentityScope(type);

        workLineDetailDaoConfig = daoConfigMap.get(WorkLineDetailDao.class).clone();
        workLineDetailDaoConfig.initIdentityScope(type);

        // This is the last config. No DAO exists until all configs are ready, so every DAO below
        // sees a fully set-up config.
        workLineLikeDaoConfig = daoConfigMap.get(WorkLineLikeDao.class).clone();
        workLineLikeDaoConfig.initIdentityScope(type);

        // Each DAO gets its prepared config and a reference to this session, which it uses to
        // reach the database and, through the registered map, its sibling DAOs. The session
        // reference is handed out while the constructor is still running, so none of these DAO
        // constructors should call back into the session.
        aDConfigDao = new ADConfigDao(aDConfigDaoConfig, this);
        chatInfoDao = new ChatInfoDao(chatInfoDaoConfig, this);
        chatMsgDao = new ChatMsgDao(chatMsgDaoConfig, this);
        circleMessageDao = new CircleMessageDao(circleMessageDaoConfig, this);
        cloudFileDao = new CloudFileDao(cloudFileDaoConfig, this);
        departmentInfoDao = new DepartmentInfoDao(departmentInfoDaoConfig, this);
        etagDao = new EtagDao(etagDaoConfig, this);
        friendBeanDao = new FriendBeanDao(friendBeanDaoConfig, this);
        groupInfoDao = new GroupInfoDao(groupInfoDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        helperMsgDao = new HelperMsgDao(helperMsgDaoConfig, this);
        invoiceDao = new InvoiceDao(invoiceDaoConfig, this);
        localFileDao = new LocalFileDao(localFileDaoConfig, this);
        moosClassInfoDao = new MoosClassInfoDao(moosClassInfoDaoConfig, this);
        moosMemberInfoDao = new MoosMemberInfoDao(moosMemberInfoDaoConfig, this);
        moosSchoolInfoDao = new MoosSchoolInfoDao(moosSchoolInfoDaoConfig, this);
        operationRecordDao = new OperationRecordDao(operationRecordDaoConfig, this);
        orderItemsDao = new OrderItemsDao(orderItemsDaoConfig, this);
        orgInfoDao = new OrgInfoDao(orgInfoDaoConfig, this);
        orgMembDeptDao = new OrgMembDeptDao(orgMembDeptDaoConfig, this);
        orgMemberDao = new OrgMemberDao(orgMemberDaoConfig, this);
        personInfoDao = new PersonInfoDao(personInfoDaoConfig, this);
        phoneContactDao = new PhoneContactDao(phoneContactDaoConfig, this);
        phoneContactRelationDao = new PhoneContactRelationDao(phoneContactRelationDaoConfig, this);
        presenceStateDao = new PresenceStateDao(presenceStateDaoConfig, this);
        reliableNoticeDao = new ReliableNoticeDao(reliableNoticeDaoConfig, this);
        reliableNoticeInfoDao = new ReliableNoticeInfoDao(reliableNoticeInfoDaoConfig, this);
        serviceConfigDao = new ServiceConfigDao(serviceConfigDaoConfig, this);
        serviceMsgDao = new ServiceMsgDao(serviceMsgDaoConfig, this);
        systemMsgDao = new SystemMsgDao(systemMsgDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        validCodeEntityDao = new ValidCodeEntityDao(validCodeEntityDaoConfig, this);
        workLineDao = new WorkLineDao(workLineDaoConfig, this);
        workLineCommentDao = new WorkLineCommentDao(workLineCommentDaoConfig, this);
        workLineDetailDao = new WorkLineDetailDao(workLineDetailDaoConfig, this);
        workLineLikeDao = new WorkLineLikeDao(workLineLikeDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base class's entity-typed calls
        // such as insert, update, delete or load(Class, key) send an object to the right DAO based
        // on its runtime class. An entity left off this list would still work through its getter,
        // but those generic calls would fail for it.
        registerDao(ADConfig.class, aDConfigDao);
        registerDao(ChatInfo.class, chatInfoDao);
        registerDao(ChatMsg.class, chatMsgDao);
        registerDao(CircleMessage.class, circleMessageDao);
        registerDao(CloudFile.class, cloudFileDao);
        registerDao(DepartmentInfo.class, departmentInfoDao);
        registerDao(Etag.class, etagDao);
        registerDao(FriendBean.class, friendBeanDao);
        registerDao(GroupInfo.class, groupInfoDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(HelperMsg.class, helperMsgDao);
        registerDao(Invoice.class, invoiceDao);
        registerDao(LocalFile.class, localFileDao);
        registerDao(MoosClassInfo.class, moosClassInfoDao);
        registerDao(MoosMemberInfo.class, moosMemberInfoDao);
        registerDao(MoosSchoolInfo.class, moosSchoolInfoDao);
        registerDao(OperationRecord.class, operationRecordDao);
        registerDao(OrderItems.class, orderItemsDao);
        registerDao(OrgInfo.class, orgInfoDao);
        registerDao(OrgMembDept.class, orgMembDeptDao);
        registerDao(OrgMember.class, orgMemberDao);
        registerDao(PersonInfo.class, personInfoDao);
        registerDao(PhoneContact.class, phoneContactDao);
        registerDao(PhoneContactRelation.class, phoneContactRelationDao);
        registerDao(PresenceState.class, presenceStateDao);
        registerDao(ReliableNotice.class, reliableNoticeDao);
        registerDao(ReliableNoticeInfo.class, reliableNoticeInfoDao);
        registerDao(ServiceConfig.class, serviceConfigDao);
        registerDao(ServiceMsg.class, serviceMsgDao);
        registerDao(SystemMsg.class, systemMsgDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(ValidCodeEntity.class, validCodeEntityDao);
        registerDao(WorkLine.class, workLineDao);
        registerDao(WorkLineComment.class, workLineCommentDao);
        registerDao(WorkLineDetail.class, workLineDetailDao);
        // Each entity class appears once in this list. Registering a class a second time would put
        // a new DAO under the same key and silently replace the earlier mapping.
        registerDao(WorkLineLike.class, workLineLikeDao);
    }
    
    /**
     * Drops the cached entity instances of every DAO without touching database rows. Afterwards,
     * loading by key reads fresh rows and returns new objects instead of the earlier ones. It does
     * not stop callers from keeping old references, and those references are no longer tied to the
     * cache. When the session was built with IdentityScopeType.None, no config holds a scope and
     * each call here does nothing.
     */
    public void clear() {
        // The calls go through the configs, not the DAOs, because the config owns the identity
        // scope that its DAO reads. The order between entities does not matter, since no scope
        // depends on another.
        aDConfigDaoConfig.clearIdentityScope();
        chatInfoDaoConfig.clearIdentityScope();
        chatMsgDaoConfig.clearIdentityScope();
        circleMessageDaoConfig.clearIdentityScope();
        cloudFileDaoConfig.clearIdentityScope();
        departmentInfoDaoConfig.clearIdentityScope();
        etagDaoConfig.clearIdentityScope();
        friendBeanDaoConfig.clearIdentityScope();
        groupInfoDaoConfig.clearIdentityScope();
        groupMemberDaoConfig.clearIdentityScope();
        helperMsgDaoConfig.clearIdentityScope();
        invoiceDaoConfig.clearIdentityScope();
        localFileDaoConfig.clearIdentityScope();
        moosClassInfoDaoConfig.clearIdentityScope();
        moosMemberInfoDaoConfig.clearIdentityScope();
        moosSchoolInfoDaoConfig.clearIdentityScope();
        operationRecordDaoConfig.clearIdentityScope();
        orderItemsDaoConfig.clearIdentityScope();
        orgInfoDaoConfig.clearIdentityScope();
        orgMembDeptDaoConfig.clearIdentityScope();
        orgMemberDaoConfig.clearIdentityScope();
        personInfoDaoConfig.clearIdentityScope();
        phoneContactDaoConfig.clearIdentityScope();
        phoneContactRelationDaoConfig.clearIdentityScope();
        presenceStateDaoConfig.clearIdentityScope();
        reliableNoticeDaoConfig.clearIdentityScope();
        reliableNoticeInfoDaoConfig.clearIdentityScope();
        serviceConfigDaoConfig.clearIdentityScope();
        serviceMsgDaoConfig.clearIdentityScope();
        systemMsgDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
        validCodeEntityDaoConfig.clearIdentityScope();
        workLineDaoConfig.clearIdentityScope();
        workLineCommentDaoConfig.clearIdentityScope();
        workLineDetailDaoConfig.clearIdentityScope();
        // Last of the configs initialised in the constructor. Each one set up there is cleared
        // here, so no entity keeps stale cached objects after clear().
        workLineLikeDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the instance built in the constructor, never a new DAO, so code that gets it twice
     * shares one identity scope and sees the same cached objects.
     */
    public ADConfigDao getADConfigDao() {
        return aDConfigDao;
    }

    /**
     * Same contract as the other getters: one instance for the session's life, tied to the same
     * Database and identity-scope mode as every other DAO.
     */
    public ChatInfoDao getChatInfoDao() {
        return chatInfoDao;
    }

    /**
     * Entities loaded through this DAO share the chat-message config's identity scope, so loading
     * the same key twice returns one object until clear() runs.
     */
    public ChatMsgDao getChatMsgDao() {
        return chatMsgDao;
    }

    public CircleMessageDao getCircleMessageDao() {
        return circleMessageDao;
    }

    public CloudFileDao getCloudFileDao() {
        return cloudFileDao;
    }

    public DepartmentInfoDao getDepartmentInfoDao() {
        return departmentInfoDao;
    }

    public EtagDao getEtagDao() {
        return etagDao;
    }

    public FriendBeanDao getFriendBeanDao() {
        return friendBeanDao;
    }

    public GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public HelperMsgDao getHelperMsgDao() {
        return helperMsgDao;
    }

    public InvoiceDao getInvoiceDao() {
        return invoiceDao;
    }

    /**
     * Objects from this DAO stay cached in its scope across calls until clear() runs, not only
     * within one query.
     */
    public LocalFileDao getLocalFileDao() {
        return localFileDao;
    }

    public MoosClassInfoDao getMoosClassInfoDao() {
        return moosClassInfoDao;
    }

    public MoosMemberInfoDao getMoosMemberInfoDao() {
        return moosMemberInfoDao;
    }

    public MoosSchoolInfoDao getMoosSchoolInfoDao() {
        return moosSchoolInfoDao;
    }

    public OperationRecordDao getOperationRecordDao() {
        return operationRecordDao;
    }

    public OrderItemsDao getOrderItemsDao() {
        return orderItemsDao;
    }

    public OrgInfoDao getOrgInfoDao() {
        return orgInfoDao;
    }

    public OrgMembDeptDao getOrgMembDeptDao() {
        return orgMembDeptDao;
    }

    /**
     * Uses the same identity scope as session-level load calls for its entity class, because
     * registerDao mapped that class to this exact instance.
     */
    public OrgMemberDao getOrgMemberDao() {
        return orgMemberDao;
    }

    public PersonInfoDao getPersonInfoDao() {
        return personInfoDao;
    }

    public PhoneContactDao getPhoneContactDao() {
        return phoneContactDao;
    }

    public PhoneContactRelationDao getPhoneContactRelationDao() {
        return phoneContactRelationDao;
    }

    public PresenceStateDao getPresenceStateDao() {
        return presenceStateDao;
    }

    public ReliableNoticeDao getReliableNoticeDao() {
        return reliableNoticeDao;
    }

    public ReliableNoticeInfoDao getReliableNoticeInfoDao() {
        return reliableNoticeInfoDao;
    }

    public ServiceConfigDao getServiceConfigDao() {
        return serviceConfigDao;
    }

    public ServiceMsgDao getServiceMsgDao() {
        return serviceMsgDao;
    }

    public SystemMsgDao getSystemMsgDao() {
        return systemMsgDao;
    }

    /**
     * Objects changed through this DAO and those fetched again by key are the same instance while
     * the identity scope holds them, so changes in memory show through both.
     */
    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public ValidCodeEntityDao getValidCodeEntityDao() {
        return validCodeEntityDao;
    }

    public WorkLineDao getWorkLineDao() {
        return workLineDao;
    }

    public WorkLineCommentDao getWorkLineCommentDao() {
        return workLineCommentDao;
    }

    public WorkLineDetailDao getWorkLineDetailDao() {
        return workLineDetailDao;
    }

    /**
     * Last getter, matching the last entity registered in the constructor. A new entity needs a
     * getter like this one, or callers can reach its DAO only through the session's generic
     * methods.
     */
    public WorkLineLikeDao getWorkLineLikeDao() {
        return workLineLikeDao;
    }

}
