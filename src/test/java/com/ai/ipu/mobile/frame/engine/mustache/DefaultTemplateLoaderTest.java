/*
 * Points TemplateManager at an empty temporary folder and expects DefaultTemplateLoader to throw
 * FileNotFoundException for a template that is not there.
 */
package com.ai.ipu.mobile.frame.engine.mustache;

import static org.junit.Assert.assertThrows;

import com.ai.ipu.mobile.frame.template.TemplateManager;

import java.io.FileNotFoundException;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultTemplateLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMissingTemplateFileIsReportedAsMissing() throws Exception {
        // The base path is global, so it is saved here and restored in the finally block for other
        // tests.
        String basePath = TemplateManager.getBasePath();
        TemplateManager.initBasePath(folder.getRoot().getPath());
        try {
            // The loader gets an empty map and the same folder as its root.
            DefaultTemplateLoader loader = new DefaultTemplateLoader(new HashMap<String, Object>(), folder.getRoot().getPath());
            assertThrows(FileNotFoundException.class, () -> loader.getTemplate("template/part.html"));
        } finally {
            TemplateManager.initBasePath(basePath);
        }
    }
}
