import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

// Job 1: the main class, started as the README does, writes the sample agenda and the rules file.
class StartTest extends TestSupport {

    @Test
    void firstStartWritesSampleAgendaAndRules() throws Exception {
        File dir = Files.createTempDirectory("start").toFile();
        String java = System.getProperty("java.home") + "/bin/java";
        Process p = new ProcessBuilder(java, "-cp", new File("target/classes").getAbsolutePath(), "Javagenda", "1036")
            .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        File agenda = new File(dir, "agenda.data");
        File rules = new File(dir, "regles.txt");
        try {
            for (int i = 0; i < 300 && !(agenda.exists() && rules.exists() && rules.length() > 0); i++) Thread.sleep(100);
            Thread.sleep(500);
        } finally {
            p.destroyForcibly().waitFor();
        }
        assertTrue(agenda.exists() && rules.exists());
        assertTrue(new String(Files.readAllBytes(rules.toPath()), "ISO-8859-1").contains("defaut : nuages.jpg"));
        Appointment.appDirectory = dir.getPath();
        Appointment.loadData();
        assertEquals(4, Appointment.entryCount);
        boolean yearly = false;
        for (int i = 0; i < 4; i++) yearly |= Appointment.entries[i].kind == 7;
        assertTrue(yearly);
    }
}
