import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;

// Job 1: the main class, started as the README does, writes the sample agenda and the rules file.
class StartTest extends TestSupport {

    // Runs the main class in the folder until it has written its rules file
    static void start(File dir) throws Exception {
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
        Appointment.appDirectory = dir.getPath();
        Appointment.entryCount = 0;
        Appointment.loadData();
    }

    @Test
    void firstStartWritesSampleAgendaAndRules() throws Exception {
        File dir = Files.createTempDirectory("start").toFile();
        start(dir);
        assertTrue(new String(Files.readAllBytes(new File(dir, "regles.txt").toPath()), "ISO-8859-1").contains("defaut : nuages.jpg"));
        assertEquals(4, Appointment.entryCount);
        boolean yearly = false;
        for (int i = 0; i < 4; i++) yearly |= Appointment.entries[i].kind == 7;
        assertTrue(yearly);
    }

    // Jobs 4 and 5: a reminder dismissed in an earlier run is due again after a new start
    @Test
    void newStartRemindsDismissedEntriesAgain() throws Exception {
        File dir = Files.createTempDirectory("start").toFile();
        Appointment.appDirectory = Appointment.dataPath = dir.getPath();
        add("Rendez-vous d'hier", 0, day(-1, 0, 0), 0).discarded = true;
        Appointment.save();
        Thread.sleep(10);
        Appointment.writeAcks();
        Appointment.entryCount = 0;
        Appointment.loadData();
        Vector due = new Vector();
        Appointment.collectForDate(due);
        assertEquals(0, due.size());
        start(dir);
        Appointment.collectForDate(due);
        assertEquals(1, due.size());
    }
}
