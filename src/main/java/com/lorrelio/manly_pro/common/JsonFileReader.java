/*
 * Reads a whole file, joining its lines without breaks, and maps the text onto the given type with
 * Gson. An IOException, such as a missing file, yields null.
 */
package com.lorrelio.manly_pro.common;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class JsonFileReader {
    public static <T> T readJsonFile(File jsonFile, Type type) {
        try (FileInputStream fileInputStream = new FileInputStream(jsonFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream))) {
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return new Gson().fromJson(sb.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
