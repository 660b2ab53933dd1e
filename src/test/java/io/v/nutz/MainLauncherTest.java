/*
 * Checks that MainLauncher.start yields an Ioc container that resolves every class in
 * MainLauncher.SERVICES by type, then disposes the container.
 */
package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;
import org.nutz.ioc.Ioc;

class MainLauncherTest {

    @Test
    void startWiresEveryService() throws Exception {
        Ioc ioc = MainLauncher.start();
        for (Class<?> service : MainLauncher.SERVICES) {
            assertNotNull(ioc.getByType(service), service.getName());
        }
        ioc.depose();
    }
}
