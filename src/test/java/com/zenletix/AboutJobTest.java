package com.zenletix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import evlelix.coach.utils.AboutPanel;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The About panel, as the desktop's About menu opens it where there is one. */
class AboutJobTest extends OwnHomeTest {

    @Test
    void aboutShowsTheProductAndTheVersion() throws Exception {
        Board board = Board.start("handball");
        try {
            board.edt(() -> {
                board.main.application.about();
                return null;
            });
            AboutPanel about = AboutPanel.instance();
            assertTrue(board.edt(() -> about.visible()));
            List<String> texts = board.edt(() -> SettingsTry.texts(about));
            assertTrue(texts.contains("MyHandballSystem \u00ae"), texts.toString());
            assertTrue(texts.contains("21.07.1"), texts.toString());
        } finally {
            board.close();
        }
    }
}
