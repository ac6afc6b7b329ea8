/*
 * Registers a SequenceManagement bean built from the bound sequence.manager properties and the
 * application's DataSource.
 */
package com.zenronix.starter.sequence.autoconfiguration;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Applied after Spring Boot's DataSource auto-configuration and only when a DataSource bean exists
 * in the context.
 */
@Configuration
@EnableConfigurationProperties({SequenceManagerProperties.class})
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@ConditionalOnBean(DataSource.class)
public class SequenceManagerAutoConfiguration {

    @Autowired
    private SequenceManagerProperties sequenceManagerProperties;

    @Autowired
    private DataSource dataSource;

    // Spring supplies both parameters from the context; the constructor builds every configured
    // sequence at once, so a missing property or data source fails startup with a
    // SequenceManagerException.
    @Bean
    public SequenceManagement sequenceManagerment(SequenceManagerProperties sequenceManagerProperties, DataSource dataSource){
        return new SequenceManagement(sequenceManagerProperties,dataSource);
    }

}
