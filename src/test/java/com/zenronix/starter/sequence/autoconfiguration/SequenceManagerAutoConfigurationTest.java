/*
 * Starts a full Spring Boot context and checks that auto-configuration builds a SequenceManagement
 * from a Druid data source using the sequence.manager properties, and that it builds none when no
 * data source exists.
 */
package com.zenronix.starter.sequence.autoconfiguration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.druid.pool.DruidDataSource;
import com.ohaotian.plugin.db.impl.OrderSequenceImpl;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

class SequenceManagerAutoConfigurationTest {

    /**
     * A bare configuration that only turns on auto-configuration, so every bean under test comes
     * from the starter and Boot's own configurations.
     */
    @Configuration
    @EnableAutoConfiguration
    static class Application {
    }

    @Test
    void applicationGetsSequenceManagementFromDruidDataSource() throws SQLException {
        try (ConfigurableApplicationContext context = SpringApplication.run(Application.class,
                "--spring.datasource.type=com.alibaba.druid.pool.DruidDataSource",
                "--spring.datasource.url=jdbc:h2:mem:boot;DB_CLOSE_DELAY=-1",
                "--sequence.manager.sequences=s", "--sequence.manager.cache-count=5")) {
            try (Connection connection = context.getBean(DataSource.class).getConnection()) {
                // The sequence is created after startup, and the first nextId below still reads
                // from it.
                connection.createStatement().execute("CREATE SEQUENCE s");
            }
            SequenceManagement management = context.getBean(SequenceManagement.class);
            assertEquals(1, management.nextId("s"));
            assertEquals(2, management.nextId("s"));
            // cache-count 5 reserves 1–5 on the first call, so the database's next value is 6, not
            // 3.
            assertEquals(6, new OrderSequenceImpl("s", context.getBean(DruidDataSource.class)).nextIds(1)[0]);
        }
    }

    @Test
    void noDataSourceNoSequenceManagement() {
        // Excluding DataSourceAutoConfiguration leaves the context with no data source, even
        // though sequences are configured.
        try (ConfigurableApplicationContext context = SpringApplication.run(Application.class,
                "--spring.autoconfigure.exclude="
                        + "org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration",
                "--sequence.manager.sequences=s")) {
            assertTrue(context.getBeansOfType(SequenceManagement.class).isEmpty());
        }
    }
}
