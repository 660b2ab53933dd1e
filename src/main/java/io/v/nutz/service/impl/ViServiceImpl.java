package io.v.nutz.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.sql.SqlCallback;
import org.nutz.dao.util.Daos;
import org.nutz.lang.util.NutMap;
import org.nutz.service.Service;

/**
 * Base of the services: holds the dao and runs custom Sql as lists of maps or as pages.
 */
public class ViServiceImpl<T> extends Service implements ViService<T> {

    public ViServiceImpl(Dao dao) {
        super(dao);
    }

    /**
     * A page of the rows of sql as NutMap, with the count of all its rows.
     */
    public Pagination list(PageForm pageForm, Sql sql) {
        return page(pageForm.getPageNumber(), pageForm.getPageSize(), sql, Sqls.callback.maps());
    }

    /**
     * A page of the rows of sql as Record, with the count of all its rows.
     */
    public Pagination listPage(int pageNumber, int pageSize, Sql sql) {
        return page(pageNumber, pageSize, sql, Sqls.callback.records());
    }

    public List<NutMap> listMap(Sql sql) {
        sql.setCallback(Sqls.callback.maps());
        dao().execute(sql);
        return sql.getList(NutMap.class);
    }

    private Pagination page(int pageNumber, int pageSize, Sql sql, SqlCallback callback) {
        Pagination pagination = new Pagination(pageNumber, pageSize, (int) Daos.queryCount(dao(), sql));
        sql.setPager(dao().createPager(pageNumber, pageSize));
        sql.setCallback(callback);
        dao().execute(sql);
        pagination.setList(sql.getList(Object.class));
        return pagination;
    }
}
