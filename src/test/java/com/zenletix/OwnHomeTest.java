package com.zenletix;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test helper: each test runs with a settings folder of its own, in a temporary user.home.
 */
public abstract class OwnHomeTest {

    @TempDir
    protected Path home;
    private String userHome;

    @BeforeEach
    public void ownHome() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    public void formerHome() {
        System.setProperty("user.home", userHome);
    }
}
