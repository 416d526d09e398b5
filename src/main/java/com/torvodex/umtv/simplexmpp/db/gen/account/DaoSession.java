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

import org.greenrobot.greendao.a_2;
import org.greenrobot.greendao.b.a;
import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Session over the per-account entity tables: it holds one config and one Dao for each of the 36
 * entity types. All of them are created together in the constructor and registered by entity
 * class.
 */
public class DaoSession extends c_2 {

    /**
     * One config per Dao, final and assigned only in the constructor, so each Dao keeps the same
     * config object for the life of the session.
     */
    private final a aDConfigDaoConfig;
    private final a chatInfoDaoConfig;
    private final a chatMsgDaoConfig;
    private final a circleMessageDaoConfig;
    private final a cloudFileDaoConfig;
    private final a departmentInfoDaoConfig;
    private final a etagDaoConfig;
    private final a friendBeanDaoConfig;
    private final a groupInfoDaoConfig;
    private final a groupMemberDaoConfig;
    private final a helperMsgDaoConfig;
    private final a invoiceDaoConfig;
    private final a localFileDaoConfig;
    private final a moosClassInfoDaoConfig;
    private final a moosMemberInfoDaoConfig;
    private final a moosSchoolInfoDaoConfig;
    private final a operationRecordDaoConfig;
    private final a orderItemsDaoConfig;
    private final a orgInfoDaoConfig;
    private final a orgMembDeptDaoConfig;
    private final a orgMemberDaoConfig;
    private final a personInfoDaoConfig;
    private final a phoneContactDaoConfig;
    private final a phoneContactRelationDaoConfig;
    private final a presenceStateDaoConfig;
    private final a reliableNoticeDaoConfig;
    private final a reliableNoticeInfoDaoConfig;
    private final a serviceConfigDaoConfig;
    private final a serviceMsgDaoConfig;
    private final a systemMsgDaoConfig;
    private final a userInfoDaoConfig;
    private final a validCodeEntityDaoConfig;
    private final a workLineDaoConfig;
    private final a workLineCommentDaoConfig;
    private final a workLineDetailDaoConfig;
    private final a workLineLikeDaoConfig;

    /**
     * One Dao per entity type, final and created once per session. Callers share these instances
     * rather than getting new ones.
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
     * Every Dao class listed below must have an entry in daoConfigMap. A missing key makes Map.get
     * return null, and the chained a() call then throws NullPointerException, so the session is
     * never built. The map values themselves are not kept; each field holds what a() returns for
     * that entry.
     */
    public DaoSession(org.greenrobot.greendao.a.a db, IdentityScopeType type, Map<Class<? extends a_2<?, ?>>, a>
            daoConfigMap) {
        // The database handle goes only to the superclass here. Nothing else in this class stores
        // it.
        super(db);

        // Each entity follows the same two steps: take a() from its map entry, then apply the
        // caller's IdentityScopeType to it. Because the one type argument goes to all 36 configs,
        // every Dao in this session shares the same scope type.
        aDConfigDaoConfig = daoConfigMap.get(ADConfigDao.class).a();
        aDConfigDaoConfig.a(type);

        chatInfoDaoConfig = daoConfigMap.get(ChatInfoDao.class).a();
        chatInfoDaoConfig.a(type);

        chatMsgDaoConfig = daoConfigMap.get(ChatMsgDao.class).a();
        chatMsgDaoConfig.a(type);

        circleMessageDaoConfig = daoConfigMap.get(CircleMessageDao.class).a();
        circleMessageDaoConfig.a(type);

        cloudFileDaoConfig = daoConfigMap.get(CloudFileDao.class).a();
        cloudFileDaoConfig.a(type);

        departmentInfoDaoConfig = daoConfigMap.get(DepartmentInfoDao.class).a();
        departmentInfoDaoConfig.a(type);

        etagDaoConfig = daoConfigMap.get(EtagDao.class).a();
        etagDaoConfig.a(type);

        friendBeanDaoConfig = daoConfigMap.get(FriendBeanDao.class).a();
        friendBeanDaoConfig.a(type);

        groupInfoDaoConfig = daoConfigMap.get(GroupInfoDao.class).a();
        groupInfoDaoConfig.a(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).a();
        groupMemberDaoConfig.a(type);

        helperMsgDaoConfig = daoConfigMap.get(HelperMsgDao.class).a();
        helperMsgDaoConfig.a(type);

        invoiceDaoConfig = daoConfigMap.get(InvoiceDao.class).a();
        invoiceDaoConfig.a(type);

        localFileDaoConfig = daoConfigMap.get(LocalFileDao.class).a();
        localFileDaoConfig.a(type);

        moosClassInfoDaoConfig = daoConfigMap.get(MoosClassInfoDao.class).a();
        moosClassInfoDaoConfig.a(type);

        moosMemberInfoDaoConfig = daoConfigMap.get(MoosMemberInfoDao.class).a();
        moosMemberInfoDaoConfig.a(type);

        moosSchoolInfoDaoConfig = daoConfigMap.get(MoosSchoolInfoDao.class).a();
        moosSchoolInfoDaoConfig.a(type);

        operationRecordDaoConfig = daoConfigMap.get(OperationRecordDao.class).a();
        operationRecordDaoConfig.a(type);

        orderItemsDaoConfig = daoConfigMap.get(OrderItemsDao.class).a();
        orderItemsDaoConfig.a(type);

        orgInfoDaoConfig = daoConfigMap.get(OrgInfoDao.class).a();
        orgInfoDaoConfig.a(type);

        orgMembDeptDaoConfig = daoConfigMap.get(OrgMembDeptDao.class).a();
        orgMembDeptDaoConfig.a(type);

        orgMemberDaoConfig = daoConfigMap.get(OrgMemberDao.class).a();
        orgMemberDaoConfig.a(type);

        personInfoDaoConfig = daoConfigMap.get(PersonInfoDao.class).a();
        personInfoDaoConfig.a(type);

        phoneContactDaoConfig = daoConfigMap.get(PhoneContactDao.class).a();
        phoneContactDaoConfig.a(type);

        phoneContactRelationDaoConfig = daoConfigMap.get(PhoneContactRelationDao.class).a();
        phoneContactRelationDaoConfig.a(type);

        presenceStateDaoConfig = daoConfigMap.get(PresenceStateDao.class).a();
        presenceStateDaoConfig.a(type);

        reliableNoticeDaoConfig = daoConfigMap.get(ReliableNoticeDao.class).a();
        reliableNoticeDaoConfig.a(type);

        reliableNoticeInfoDaoConfig = daoConfigMap.get(ReliableNoticeInfoDao.class).a();
        reliableNoticeInfoDaoConfig.a(type);

        serviceConfigDaoConfig = daoConfigMap.get(ServiceConfigDao.class).a();
        serviceConfigDaoConfig.a(type);

        serviceMsgDaoConfig = daoConfigMap.get(ServiceMsgDao.class).a();
        serviceMsgDaoConfig.a(type);

        systemMsgDaoConfig = daoConfigMap.get(SystemMsgDao.class).a();
        systemMsgDaoConfig.a(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).a();
        userInfoDaoConfig.a(type);

        validCodeEntityDaoConfig = daoConfigMap.get(ValidCodeEntityDao.class).a();
        validCodeEntityDaoConfig.a(type);

        workLineDaoConfig = daoConfigMap.get(WorkLineDao.class).a();
        workLineDaoConfig.a(type);

        workLineCommentDaoConfig = daoConfigMap.get(WorkLineCommentDao.class).a();
        workLineCommentDaoConfig.a(type);

        workLineDetailDaoConfig = daoConfigMap.get(WorkLineDetailDao.class).a();
        workLineDetailDaoConfig.a(type);

        workLineLikeDaoConfig = daoConfigMap.get(WorkLineLikeDao.class).a();
        workLineLikeDaoConfig.a(type);

        // All config steps finish before any Dao is built, so every Dao receives a config on which
        // a(type) has already run. Passing this while the constructor is still running means that,
        // when one Dao is built, the Dao fields further down the list are still null. Dao
        // constructors must therefore not call this session's getters. Moving a config step below
        // its Dao will not compile, since a blank final field cannot be read before it is
        // assigned.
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

        // Registration runs only after every Dao exists and is keyed by entity class, so each
        // entity class maps to exactly one Dao here. Adding an entity means adding a config field,
        // a Dao field, the two config steps, the construction line, this registration, the clear()
        // line and the getter, keeping all of them in step.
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
        registerDao(WorkLineLike.class, workLineLikeDao);
    }
    
    /**
     * Calls c() on every config held by this session and on nothing else: no Dao, registration or
     * database call is made here. A config left out of this list is simply not touched by clear(),
     * so the list must match the config fields one for one (36 entries).
     */
    public void clear() {
        aDConfigDaoConfig.c();
        chatInfoDaoConfig.c();
        chatMsgDaoConfig.c();
        circleMessageDaoConfig.c();
        cloudFileDaoConfig.c();
        departmentInfoDaoConfig.c();
        etagDaoConfig.c();
        friendBeanDaoConfig.c();
        groupInfoDaoConfig.c();
        groupMemberDaoConfig.c();
        helperMsgDaoConfig.c();
        invoiceDaoConfig.c();
        localFileDaoConfig.c();
        moosClassInfoDaoConfig.c();
        moosMemberInfoDaoConfig.c();
        moosSchoolInfoDaoConfig.c();
        operationRecordDaoConfig.c();
        orderItemsDaoConfig.c();
        orgInfoDaoConfig.c();
        orgMembDeptDaoConfig.c();
        orgMemberDaoConfig.c();
        personInfoDaoConfig.c();
        phoneContactDaoConfig.c();
        phoneContactRelationDaoConfig.c();
        presenceStateDaoConfig.c();
        reliableNoticeDaoConfig.c();
        reliableNoticeInfoDaoConfig.c();
        serviceConfigDaoConfig.c();
        serviceMsgDaoConfig.c();
        systemMsgDaoConfig.c();
        userInfoDaoConfig.c();
        validCodeEntityDaoConfig.c();
        workLineDaoConfig.c();
        workLineCommentDaoConfig.c();
        workLineDetailDaoConfig.c();
        workLineLikeDaoConfig.c();
    }

    /**
     * Each getter returns the instance built in the constructor. Because the fields are final and
     * set with new, a getter never returns null and always returns the same object for a given
     * session.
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

}
