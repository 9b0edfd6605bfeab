package de.caldenia.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Parses BibTeX text into BibItems; every reading constructor does all the parsing before it
 * returns.
 */
public class BibtexReader {
    private BufferedReader input;
    private final HashMap<String, String> replaceMap;
    private final LinkedList<BibItem> Entries = new LinkedList<>();
    private final HashSet<String> allFields = new HashSet<>();
    private static final Logger logger = Logger.getLogger(BibtexReader.class);
    private String filename;

    /**
     * Empty names are skipped and unopenable files only logged, and filename is never set, so
     * entries get a null filename.
     */
    public BibtexReader(List<String> files, String pattern) {
        this.replaceMap = new HashMap<>();
        for (String name : files) {
            try {
                if (!name.isEmpty()) {
                    this.readFile(name);
                }
            } catch (FileNotFoundException e) {
                logger.error("could not open file " + name);
                logger.debug(e);
            }
        }
    }

    public BibtexReader(LinkedList<String> files) {
        this.replaceMap = new HashMap<>();
        for (String name : files) {
            try {
                // Keeps the part after the last separator, e.g. "/data/refs.bib" gives "refs.bib";
                // a name without a separator is kept whole.
                this.filename = name.substring(name.lastIndexOf(System.getProperty("file.separator")) + 1);
                this.readFile(name);
            } catch (FileNotFoundException e) {
                logger.error("could not open file " + name);
                logger.debug(e);
                break;
            }
        }
    }

    public BibtexReader(BufferedReader bread) {
        this.replaceMap = new HashMap<>();
        try {
            // The try-with-resources closes the given reader once parsing ends.
            try (BufferedReader bReader = bread) {
                this.input = bReader;
                // startFile returns false only at end of stream or on a read error.
                while (this.startFile()) {
                }
            }
        } catch (IOException e) {
            logger.debug(e);
        }
    }

    public List<BibItem> getEntries() {
        return this.Entries;
    }

    private void readFile(String fname) throws FileNotFoundException {
        try {
            try (BufferedReader str = Helper4IO.createBufferedStreamReader(new FileInputStream(new File(fname)))) {
                this.input = str;
                while (this.startFile()) {
                }
            }
        } catch (IOException e) {
            logger.error("Problem reading the stream");
            logger.debug(e);
        }
    }

    /**
     * Collects characters up to pEnd, dropping newlines, spaces and tabs, so "  article {" gives
     * "article". After a backslash, pEnd does not end the read.
     */
    private String readUntil(char pEnd) throws IOException {
        String str = "";
        boolean quoted = false;
        int ch = this.input.read();
        while (ch != pEnd || quoted) {
            if (ch == 10 || ch == 32 || ch == 9) {
                ch = this.input.read();
                continue;
            }
            // An unescaped % comments out the rest of the line.
            if (ch == 37 && !quoted) {
                this.clearLine();
                ch = this.input.read();
                continue;
            }
            if (ch == 92) {
                quoted = !quoted;
            } else if (quoted) {
                quoted = false;
            }
            str = str + (char) ch;
            ch = this.input.read();
        }
        return str;
    }

    private void clearLine() throws IOException {
        this.input.readLine();
    }

    private boolean isDigit(String pInput) {
        try {
            Integer.parseInt(pInput);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns "name=value" pairs separated by '\r', the form GetItemFromString splits. With
     * pVariable false, "id=" is put first, so the citation key becomes the id field.
     */
    private String readArguments(boolean pVariable) throws IOException {
        String token = "";
        String buffer = "";
        String str = "";
        if (!pVariable) {
            str = "id=";
        }
        int ch = this.input.read();
        // Starts at 1 because readUntil already consumed the entry's opening brace; the loop ends
        // when this depth returns to 0.
        int subLevel = 1;
        token = token + (char) ch + "";
        boolean isVariable = true;
        boolean quoted = false;
        boolean numberCite = false;
        // set while a value enclosed in braces is being read
        boolean inBraces = false;
        boolean dash = false;
        boolean inMath = false;
        while (ch != 125 || subLevel > 0) {
            if (ch == -1) {
                // This runs on the pass after read returned -1, so an unclosed entry fails here
                // instead of looping.
                throw new RuntimeException("Bibtex parsing error. Please make sure no % symbols are used inside text content.");
            }

            ch = this.input.read();

            if (numberCite) {
                if (inMath) {
                    if (ch == 36) {
                        inMath = false;
                        continue;
                    }
                    str = str + (char) ch;
                    continue;
                }
                // Inside a value, runs of dashes collapse to one, so "1--10" becomes "1-10".
                if (ch == 45 && !dash) {
                    dash = true;
                } else if (ch == 45) {
                    continue;
                } else {
                    dash = false;
                }
            }

            if (ch == 13 || ch == 10) {
                continue;
            }
            // The backslash itself is never copied, and an escaped brace is taken as text without
            // changing the depth.
            if (quoted) {
                quoted = false;
                switch (ch) {
                    case 34: {
                        // skip opening braces and blanks following the accent command
                        int next = this.input.read();
                        while (next == 123 || next == 32) {
                            // Braces opened here are counted so their closing braces keep subLevel
                            // balanced.
                            subLevel += next == 123 ? 1 : 0;
                            next = this.input.read();
                        }
                        break;
                    }
                    case 39: {
                        int next = this.input.read();
                        while (next == 123 || next == 32) {
                            subLevel += next == 123 ? 1 : 0;
                            next = this.input.read();
                        }
                        break;
                    }
                    case 44:
                        ch = 32;
                }
            } else if (ch == 36) {
                inMath = true;
            } else if (ch == 123) {
                ++subLevel;
                // Only the first brace inside the entry opens a value. Deeper braces are dropped
                // from the text.
                if (subLevel == 2 && !numberCite) {
                    numberCite = true;
                    inBraces = true;
                    str = str + buffer;
                    buffer = "";
                }
                continue;
            } else if (ch == 125) {
                --subLevel;
                if (subLevel == 0) break;
                if (subLevel == 1 && inBraces) {
                    numberCite = false;
                    inBraces = false;
                    dash = false;
                }
                continue;
            } else if (ch == 92) {
                quoted = true;
                continue;
            } else if (ch == 37) {
                this.clearLine();
                continue;
            } else if (ch == 126) {
                ch = 32;
            } else if ((ch == 32 || ch == 9) && !numberCite) continue;
            else if (ch == 34) {
                // Quotes open or close a value only at entry level; inside braces they are
                // dropped.
                if (subLevel != 1) continue;
                numberCite = !numberCite;
                if (numberCite) {
                    str = str + buffer;
                    buffer = "";
                } else {
                    dash = false;
                }
                continue;
            } else if (ch == 61 && isVariable) {
                str = str + token + (char) ch;
                isVariable = false;
                token = "";
                continue;
            } else if (ch == 44 && !numberCite) {
                // An unquoted part is looked up case-insensitively among @string names and kept as
                // written when none matches. The '\r' set below starts the next field name.
                if (buffer.length() > 0) {
                    String res = this.replaceMap.get(buffer.toLowerCase());
                    str = str + (res == null ? buffer : res);
                    buffer = "";
                }
                isVariable = true;
                ch = 13;
            } else if (ch == 35 && !numberCite) {
                if (buffer.length() > 0) {
                    String res = this.replaceMap.get(buffer.toLowerCase());
                    str = str + (res == null ? buffer : res);
                    buffer = "";
                }
                continue;
            }
            if (numberCite) {
                str = str + (char) ch;
                continue;
            }
            if (isVariable) {
                token = token + (char) ch;
                continue;
            }
            buffer = buffer + (char) ch;
        }
        // The last field has no trailing comma, so its unquoted part is resolved here.
        if (!buffer.isEmpty()) {
            String res = this.replaceMap.get(buffer.toLowerCase());
            str = str + (res == null ? buffer : res);
        }
        return str;
    }

    private void findBibCase() throws IOException {
        String resCase = this.readUntil('{');
        // Types are compared case-insensitively; any other type becomes an entry, and the type
        // name itself is not stored.
        if (resCase.compareToIgnoreCase("string") == 0) {
            this.analyseString();
        } else if (resCase.compareToIgnoreCase("preamble") == 0) {
            this.analysePreamble();
        } else if (resCase.compareToIgnoreCase("comment") == 0) {
            this.analyseComment();
        } else {
            this.analyseArticle();
        }
    }

    private void analyseString() throws IOException {
        String res = this.readArguments(true);
        StringTokenizer st = new StringTokenizer(res, "=");
        String key = st.nextToken().trim();
        String str = st.nextToken();
        // A @string name is stored lowercased, matching the lowercased lookups in readArguments;
        // numeric names are ignored.
        if (!this.isDigit(key)) {
            this.replaceMap.put(key.toLowerCase(), str);
        }
    }

    private void analysePreamble() throws IOException {
        this.readArguments(false);
    }

    private void analyseComment() throws IOException {
        this.readArguments(false);
    }

    private void analyseArticle() throws IOException {
        String res = this.readArguments(false);
        this.Entries.add(this.GetItemFromString(res));
    }

    private BibItem GetItemFromString(String str) {
        BibItem res = new BibItem();
        // Lines that do not split into exactly two parts on '=' are dropped, including values that
        // contain '='. Field names keep their case; only author is matched case-insensitively.
        String[] lines = str.split("\r");
        for (String line : lines) {
            String[] parts = line.split("=");
            if (parts.length == 2) {
                if (parts[0].equalsIgnoreCase("author")) {
                    res.setAuthor(parts[1]);
                } else {
                    res.put(parts[0], parts[1]);
                    this.allFields.add(parts[0]);
                }
            }
        }
        // Every item gets a filename key, even when filename is null.
        this.allFields.add("filename");
        res.put("filename", this.filename);
        return res;
    }

    /**
     * Handles one top-level character per call; callers loop until it returns false.
     */
    private boolean startFile() {
        try {
            int ch = this.input.read();
            if (ch == 10 || ch == 13 || ch == 32 || ch == 9) {
                return true;
            }
            if (ch == -1) {
                return false;
            }
            switch (ch) {
                case 37:
                    this.clearLine();
                    break;
                case 64:
                    this.findBibCase();
                    break;
                default:
                    // Unexpected characters between entries are logged and skipped.
                    logger.error((char) ch + " does this belong here?");
            }
            return true;
        } catch (IOException e) {
            logger.error("error while reading file");
            logger.debug(e);
        }
        return false;
    }

    public Set<String> getAllFields() {
        return this.allFields;
    }
}
