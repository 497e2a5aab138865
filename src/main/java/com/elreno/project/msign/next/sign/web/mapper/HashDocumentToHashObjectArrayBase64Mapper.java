/*
 * Turns a Base64 string into a list of HashDocument: the bytes are decoded, read as UTF-8 JSON
 * text and parsed as an array by Gson. The accessor creates one instance lazily without
 * synchronization. The constructor fills the static gson field, so toJavaObject relies on the
 * accessor having run first.
 */
package com.elreno.project.msign.next.sign.web.mapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elreno.project.msign.next.core.model.HashDocument;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

public class HashDocumentToHashObjectArrayBase64Mapper {

  private static HashDocumentToHashObjectArrayBase64Mapper hashDocumentToHashObjectArrayBase64Mapper;

  private static Gson gson;

  private HashDocumentToHashObjectArrayBase64Mapper() {
    gson = new GsonBuilder().create();
  }

  public static HashDocumentToHashObjectArrayBase64Mapper getHashDocumentToHashObjectArrayBase64Mapper() {
    if (hashDocumentToHashObjectArrayBase64Mapper == null) {
      hashDocumentToHashObjectArrayBase64Mapper = new HashDocumentToHashObjectArrayBase64Mapper();
    }
    return hashDocumentToHashObjectArrayBase64Mapper;
  }

  /**
   * Invalid Base64 makes the decoder throw IllegalArgumentException, and malformed JSON makes Gson
   * throw. The anonymous TypeToken subclass keeps the List element type, which erasure would
   * otherwise drop.
   */
  public List<HashDocument> toJavaObject(String hashObjectArrayBase64) {
    String objectArrayJsonString = new String(Base64.getDecoder().decode(hashObjectArrayBase64),
                                              StandardCharsets.UTF_8);
    return gson.fromJson(objectArrayJsonString, new TypeToken<List<HashDocument>>() {}.getType());
  }
}
