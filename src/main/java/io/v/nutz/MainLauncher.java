package io.v.nutz;

import io.v.nutz.meeting.service.MeetingAuditService;
import io.v.nutz.meeting.service.MeetingBasicStatisticsService;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.meeting.service.MeetingManageService;
import io.v.nutz.meeting.service.MeetingMineService;
import io.v.nutz.meeting.service.MeetingOnlineService;
import io.v.nutz.meeting.service.MeetingTypeService;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.impl.NutIoc;
import org.nutz.ioc.loader.combo.ComboIocLoader;
import org.nutz.lang.Files;

/**
 * Starts the services as their host does: the Ioc of ioc/ files, annotated beans and transaction
 * aop, on a database that has the schema; login binds the user that the web layer's Shiro login
 * would.
 */
public class MainLauncher {
    public static final Class<?>[] SERVICES = {MeetingTypeService.class, MeetingCommonService.class,
            MeetingAuditService.class, MeetingOnlineService.class, MeetingBasicStatisticsService.class,
            MeetingManageService.class, MeetingMineService.class};

    public static Ioc start() throws ClassNotFoundException {
        Ioc ioc = new NutIoc(new ComboIocLoader("*js", "ioc/", "*anno", "io.v.nutz", "*tx"));
        Dao dao = ioc.get(Dao.class, "dao");
        for (String statement : Files.read("schema.sql").split(";")) {
            if (!statement.replaceAll("--.*", "").isBlank()) {
                dao.execute(Sqls.create(statement));
            }
        }
        SecurityUtils.setSecurityManager(new DefaultSecurityManager());
        return ioc;
    }

    /**
     * Binds to this thread a Shiro subject whose principal is the user's row of `user`.
     */
    public static void login(Ioc ioc, String userId) {
        Record user = ioc.get(Dao.class, "dao").fetch("user", Cnd.where("id", "=", userId));
        Subject subject = new Subject.Builder().principals(new SimplePrincipalCollection(user, "user"))
                .authenticated(true).buildSubject();
        ThreadContext.bind(subject);
    }

    public static void main(String[] args) throws Exception {
        Ioc ioc = start();
        for (Class<?> service : SERVICES) {
            ioc.getByType(service);
            System.out.println(service.getSimpleName() + ": " + String.join(", ", ioc.getNamesByType(service)));
        }
        ioc.depose();
    }
}
