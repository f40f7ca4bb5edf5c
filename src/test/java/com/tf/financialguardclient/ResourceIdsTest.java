package com.tf.financialguardclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** Every symbol aapt packaged must carry the id the committed R.java gives its name. */
public class ResourceIdsTest {

    @Test
    public void packagedIdsEqualCommittedR() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("aapt.rtxt")));
        int checked = 0;
        for (String line : lines) {
            // "int layout activity_main 0x7f04000f" (styleable arrays are left out)
            String[] f = line.split(" ");
            if (!f[0].equals("int") || f[1].equals("styleable")) {
                continue;
            }
            Class<?> type = Class.forName(R.class.getName() + "$" + f[1]);
            int committed = type.getField(f[2]).getInt(null);
            assertEquals(f[1] + "/" + f[2], Integer.decode(f[3]).intValue(), committed);
            checked++;
        }
        assertTrue(checked > 0);
    }
}
