/*
 * A Spring Boot command-line program that prints each sequence name given as a plain argument,
 * followed by the next id that the injected SequenceManagement hands out for it.
 */
package com.zenronix.starter.sequence.example;

import com.zenronix.starter.sequence.autoconfiguration.SequenceManagement;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Prints the next id of each sequence named on the command line, one a line with its name.
 */
@SpringBootApplication
public class ExampleApplication implements ApplicationRunner {

    @Autowired
    private SequenceManagement sequenceManagement;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void run(ApplicationArguments args) throws SQLException {
        // Only non-option arguments are read, so settings such as --spring.datasource.url are not
        // mistaken for sequence names.
        for (String name : args.getNonOptionArgs()) {
            // A failing lookup throws SQLException, which propagates out of run.
            System.out.println(name + " " + sequenceManagement.nextId(name));
        }
    }
}
