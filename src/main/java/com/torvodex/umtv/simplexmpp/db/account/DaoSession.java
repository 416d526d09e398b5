/*
 * Builds one database session that owns a data-access object for each of 38 entity types and hands
 * them out to callers. The constructor takes a map of per-DAO configuration templates and clones
 * each one. It gives each clone an identity scope of the requested type, builds the DAO on that
 * clone with this session as its owner, and finally registers each DAO under its entity class so
 * the base session can route generic calls. The cloned configurations are the state shared between
 * the DAOs and clear(), which empties their entity caches. The getters only return the DAOs built
 * once in the constructor.
 */
package com.torvodex.umtv.simplexmpp.db.account;

import com.torvodex.umtv.simplexmpp.db.common.AccountDetail;
import com.torvodex.umtv.simplexmpp.db.common.AccountDetailDao;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfoDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * DAO链接session
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the DAO configurations. Each holds the table metadata and, once
     * initIdentityScope has run, the entity cache that the matching DAO reads from. They are kept
     * as fields so that clear() can still reach those caches after construction.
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
     * The last two configs serve the entities imported from the common package. They are cloned,
     * scoped and cleared in exactly the same way as the rest.
     */
    private final DaoConfig accountDetailDaoConfig;
    private final DaoConfig accountInfoDaoConfig;

    /**
     * The DAOs are final, so each is built once in the constructor and never replaced. Every
     * getter below therefore returns the same instance for the life of the session.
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
    private final AccountDetailDao accountDetailDao;
    private final AccountInfoDao accountInfoDao;

    /**
     * db is handed to the base session, and type decides whether the DAOs cache loaded entities
     * (session scope) or not (no scope). daoConfigMap must hold an entry for every DAO class used
     * below. A missing key makes get return null, the clone call then throws NullPointerException,
     * and construction is aborted.
     */
    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base class stores db and prepares the registry from entity class to DAO that
        // registerDao fills at the end of this constructor.
        super(db);

        // The config is cloned before a scope is attached, so the cache belongs to a copy owned by
        // this session. Two sessions built from the same map get separate clones, and so separate
        // caches. An entity loaded through one session is never handed back from the other
        // session's cache.
        aDConfigDaoConfig = daoConfigMap.get(ADConfigDao.class).clone();
        // With the session scope type this creates a cache keyed by primary key. For example,
        // loading the row with key 5 twice through this DAO returns the same Java object both
        // times. With the no-scope type no cache is created, and each load builds a fresh object.
        aDConfigDaoConfig.initIdentityScope(type);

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

        workLineLikeDaoConfig = daoConfigMap.get(WorkLineLikeDao.class).clone();
        workLineLikeDaoConfig.initIdentityScope(type);

        // This is the same clone-then-scope step for the two account entities. Skipping
        // initIdentityScope here would leave their DAOs without a cache even when every other DAO
        // has one.
        accountDetailDaoConfig = daoConfigMap.get(AccountDetailDao.class).clone();
        accountDetailDaoConfig.initIdentityScope(type);

        accountInfoDaoConfig = daoConfigMap.get(AccountInfoDao.class).clone();
        // From here on, every config in this session carries a scope of the same type, which the
        // DAO construction below relies on.
        accountInfoDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, because a greenDAO DAO
        // picks up the scope from its config when it is constructed. A DAO built before that point
        // would run without the cache that clear() later empties. Passing this binds each DAO to
        // the session that owns it.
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
        accountDetailDao = new AccountDetailDao(accountDetailDaoConfig, this);
        // This is the last DAO to be built. From here on all 38 DAO fields are non-null, which
        // both the registration below and every getter depend on.
        accountInfoDao = new AccountInfoDao(accountInfoDaoConfig, this);

        // Registration maps each entity class to its DAO inside the base session. Generic session
        // calls such as insert(entity) or load(entityClass, key) use this map to pick the DAO from
        // the object's class. An entity class left out here could not be used through those
        // generic calls, although its typed getter would still work.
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
        registerDao(HelperMsg.class,  helperMsgDao);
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
        registerDao(WorkLineLike.class, workLineLikeDao);
        // The two account entity classes come from the common package through the imports above.
        // They are registered the same way as all the others.
        registerDao(AccountDetail.class, accountDetailDao);
        registerDao(AccountInfo.class, accountInfoDao);
    }
    
    /**
     * Empties the entity cache of all 38 DAOs; no rows in the database are touched, and the DAOs
     * stay usable. Without this step, rows changed by other means would keep returning the earlier
     * cached objects with their old field values. For example, an entity with key 5 loaded before
     * clear() is the object returned by later loads, while the first load after clear() reads the
     * row again and builds a new object. When the session was built with the no-scope type, there
     * is no cache and each call has nothing to empty.
     */
    public void clear() {
        // The order of these calls does not matter, since each one touches only the cache of its
        // own config.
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
        workLineLikeDaoConfig.clearIdentityScope();
        accountDetailDaoConfig.clearIdentityScope();
        accountInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO created in the constructor. The same object comes back on every
     * call and after clear(), so callers may keep the reference for as long as the session lives.
     */
    public ADConfigDao getADConfigDao() {
        return aDConfigDao;
    }

    public ChatInfoDao getChatInfoDao() {
        return chatInfoDao;
    }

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
     * LocalFileDao, like every DAO here, reads through the identity scope type chosen at
     * construction. Objects it returns may therefore be shared with earlier loads of the same key
     * until clear() runs.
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

    public OrgMemberDao getOrgMemberDao() {
        return orgMemberDao;
    }

    public PersonInfoDao getPersonInfoDao() {
        return personInfoDao;
    }

    public PhoneContactDao getPhoneContactDao() {
        return phoneContactDao;
    }

    /**
     * The relation DAO is independent of the contact DAO above it. Each has its own config and
     * cache, and clearing happens per config in clear().
     */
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
     * The user DAO is returned as the same instance on every call. It shares this session's
     * database with every other DAO it hands out.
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

    public WorkLineLikeDao getWorkLineLikeDao() {
        return workLineLikeDao;
    }

    /**
     * The accessors for the two account DAOs work like the others. Each is bound to this session
     * and uses the scope type passed to the constructor.
     */
    public AccountDetailDao getAccountDetailDao() {
        return accountDetailDao;
    }

    public AccountInfoDao getAccountInfoDao() {
        return accountInfoDao;
    }

}
