package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.draw.Library;
import evlelix.coach.draw.ObjectModel;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Environment;


import javax.swing.SwingUtilities;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public class EditionStartTest {

    @ParameterizedTest
    @ValueSource(strings = {"soccer", "handball", "korfball"})
    public void editionOpensItsWindowWithTheLoginScreenAndItsModels(String edition) throws Exception {
        Main[] main = new Main[1];
        SwingUtilities.invokeAndWait(() -> main[0] = new Main(edition, edition));
        try {
            assertEquals(Sport.instance().string("title") + " 21.07.1", main[0].getTitle());
            assertEquals(3, main[0].getIconImages().size());
            assertEquals("DejaVu Sans Bold", evlelix.core.platform.Font.bold().font().getFontName());
            StarterPanel starter = Board.starter(main[0]);
            assertTrue(starter.button.visible() && starter.code.visible());
            assertEquals("Log in", Environment.caption("login_login").value());

            // the models and sprites the code names, in the Library that StarterPanel loads
            Sport sport = Sport.instance();
            Library library = Board.library(starter);
            assertEquals(sport.string("standard_player"), library.player(sport.string("standard_player"), Library.PLAYER).name());
            assertEquals("default", library.player(null, Library.PLAYER).name());
            assertEquals("goalkeeper", library.player(null, Library.GOALKEEPER).name());
            for (String name : new String[] {sport.string("ball_3d"), "ball2d", "bosu", "medicineball2D", "bouy", "stickbouy",
                    "exclamation", "yes_light", "no_dark", "button_face", "button_shirt", "button_short", "button_socks"}) {
                assertNotSame(ObjectModel.fault, library.object(name), name);
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> main[0].dispose());
        }
    }
}
