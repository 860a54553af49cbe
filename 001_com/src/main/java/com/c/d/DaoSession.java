/*
 * Holds one DAO per table for a single session. The constructor clones each registered DaoConfig
 * so that this session's identity scope, of the requested type, stays apart from other sessions
 * and from the master's configs. It then builds the two DAOs on those clones and registers each
 * one under its entity class.
 */
package com.c.d;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig facePictureBeanDaoConfig;
    private final DaoConfig mtlModelDaoConfig;

    private final FacePictureBeanDao facePictureBeanDao;
    private final MtlModelDao mtlModelDao;

    /**
     * daoConfigMap must contain both DAO classes, as DaoMaster registers them; a missing one makes
     * get return null and the clone call fail.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        facePictureBeanDaoConfig = daoConfigMap.get(FacePictureBeanDao.class).clone();
        facePictureBeanDaoConfig.initIdentityScope(type);

        mtlModelDaoConfig = daoConfigMap.get(MtlModelDao.class).clone();
        mtlModelDaoConfig.initIdentityScope(type);

        facePictureBeanDao = new FacePictureBeanDao(facePictureBeanDaoConfig, this);
        mtlModelDao = new MtlModelDao(mtlModelDaoConfig, this);

        registerDao(FacePictureBean.class, facePictureBeanDao);
        // MaterialRecord entities are served by MtlModelDao; the entity name and the DAO name
        // differ.
        registerDao(MaterialRecord.class, mtlModelDao);
    }

    /** Clears the identity scopes (the cached entities) of all DAOs. */
    public void clearDaoCaches() {
        // After clearing, loads read the rows again instead of returning cached objects.
        facePictureBeanDaoConfig.clearIdentityScope();
        mtlModelDaoConfig.clearIdentityScope();
    }

    public FacePictureBeanDao getFacePictureBeanDao() {
        return facePictureBeanDao;
    }

    public MtlModelDao getMtlModelDao() {
        return mtlModelDao;
    }
}
