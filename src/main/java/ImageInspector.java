/*
 * Reads a GIF image from a file path or a URL and counts the frames it can decode. load opens the
 * stream and calls read, which checks the signature, reads the logical screen descriptor and the
 * global colour table, then calls readContents. readContents walks the block stream, records
 * graphic-control settings, skips extensions, and LZW-decodes each image into a pixel buffer
 * reused across frames. The stream, status code, 256-byte block buffer and last block size are
 * fields shared by every helper. Status 0 means success, 1 a format or read error, and 2 that the
 * source could not be opened.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

public final class ImageInspector {
    private BufferedInputStream in;
    /**
     * Set by any helper that detects a problem; readContents stops looping as soon as it is
     * non-zero.
     */
    private int status;
    private boolean hasGlobalColorTable;
    private int globalColorTableSize;
    private int[] globalColorTable;
    private int[] localColorTable;
    private int[] activeColorTable;
    private int bgIndex;
    private int bgColor;
    private boolean hasLocalColorTable;
    private int localColorTableSize;
    private int frameX, frameY, frameWidth, frameHeight;
    /**
     * Holds the payload of the latest sub-block; 256 bytes cover the largest length a single
     * length byte can declare, which is 255.
     */
    private byte[] buffer = new byte[256]; // current data block
    /**
     * Length byte of the latest sub-block; zero marks the end of a sub-block sequence and stops
     * the skip loops.
     */
    private int block_size;             // block size
    private int dispose = 0;      // last graphic disposal value
    private boolean hasTransparency = false;      // use transparent color
    private int transparentIndex; // transparent color index
    /**
     * LZW dictionary: for each code, the code it extends (prefix) and the byte it appends
     * (suffix); 4096 entries cover the 12-bit code maximum.
     */
    private short[] prefixTable;
    private byte[] suffixTable;
    /**
     * Holds the bytes of one decoded code in reverse order; they are popped one pixel at a time.
     */
    private byte[] pixelStack;
    private byte[] pixels;
    /**
     * Counts only images decoded without error.
     */
    private int frameCount;
    //
    // Lecteur d'image GIF
    //
    public int getFrameCount () {
        return frameCount;
    }
    /**
     * Resets the per-image state so one instance can read several images in turn.
     */
    private int read (BufferedInputStream stream) {
        status = 0;
        frameCount = 0;
        globalColorTable = null;
        localColorTable = null;
        if (stream != null) {
            in = stream;
            // The first six bytes are the signature and version; only the leading three letters
            // are checked.
            String id = "";
            for (int i = 0; i < 6; ++i)
                id = id + (char) readByte();
            if (!id.startsWith("GIF")) status = 1;
            else {
                // La taille de l'écran est lue mais ignorée
                readShort();
                readShort();
                // Bit 0x80 of the packed byte flags a global colour table; the low three bits n
                // give its size as 2 << n, so n = 0 means 2 colours and n = 7 means 256.
                int packed = readByte();
                hasGlobalColorTable = (packed & 0x80) != 0;
                globalColorTableSize = 2 << (packed & 7);
                bgIndex = readByte();
                // Pixel aspect ratio byte, read and discarded.
                readByte();
                if (hasGlobalColorTable && !hasError()) {
                    globalColorTable = readColorTable(globalColorTableSize);
                    // The background index is looked up in the global table, which readColorTable
                    // sizes at 256 entries so any byte value is in range.
                    if (globalColorTable != null) bgColor = globalColorTable[bgIndex];
                }
            }
        } else
            status = 2;
        if (!hasError()) {
            readContents ();
            if (frameCount < 0) status = 1;
        }
        // The stream is closed whether or not reading succeeded.
        try { stream.close(); } catch (IOException e) { }
        return status;
    }
    // lit un flux GIF (100% java mais lourd)
    public int load(String filename) {
        status = 0;
	try {
	    String u = filename.trim();
	    // A string containing "file:", or ":/" after its first character, is opened as a URL;
	    // anything else is opened as a local file.
	    if (u.indexOf("file:") >= 0 || u.indexOf(":/") > 0) {
		URL url = new URL(u);
		in = new BufferedInputStream(url.openStream());
	    } else {
		in = new BufferedInputStream(new FileInputStream(u));
	    }
	    // Opening failures surface as IOException and give status 2; format problems come back
	    // from read as status 1.
	    status = read (in);
        } catch (IOException e) { status = 2; }
        return status;
    }
    //
    // Rapporte s'il y a eu une erreur de lecture
    //
    private boolean hasError () {
        if (status == 0)
            return false;
        else
            return true;
    }
    //
    // Lecture d'un octet
    //
    private int readByte() {
        int curByte = 0;
        try {
            // At end of stream the stream's read returns -1, which is passed back unchanged; only
            // an IOException sets status 1, and then 0 is returned.
            curByte = in.read();
        } catch (IOException e) {
            status = 1;
        }
        return curByte;
    }
    //
    // Lecture d'un paquet GIF
    //
    private int readBlock() {
        int n = 0;
        // The first byte is the sub-block length; a zero length reads nothing and returns 0.
        block_size = readByte();
        if (block_size > 0) {
            int count;
            try {
                // Loops because one read may deliver fewer bytes than asked; -1 means the stream
                // ended.
                while (n < block_size && (count = in.read(buffer, n, block_size - n)) != -1) {
                    n += count;
                }
            } catch (IOException e) {
            }
            // A short block is a format error; the partial byte count is still returned.
            if (n < block_size) {
                status = 1;
            }
        }
        return n;
    }
    //
    // Lecture table de couleur
    //
    private int[] readColorTable(int ncolors) {
        int[] b = null;
        // Each colour is three bytes, red, green and blue, so a 256-colour table needs 768 bytes.
        int size = 3 * ncolors;
        byte[] c = new byte[size];
        int n = 0;
        try {
            int count;
            while (n < size && (count = in.read(c, n, size - n)) != -1)
                n += count;
        } catch (IOException e) {
        }
        if (n >= size) {
            b = new int[256];      // max size to avoid bounds checks
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b1 = c[j++] & 0xff;
                // Packs an opaque ARGB value: red 0x12, green 0x34, blue 0x56 gives 0xff123456.
                b[i++] = 0xff000000 | (r << 16) | (g << 8) | b1;
            }
        } else {
            status = 1;
        }
        return b;
    }
    //
    // On identifie les blocs descriptifs et l'on les lit suivant le type
    //
    private void readContents() {
        boolean done = false;
        while (!done && !hasError()) {
            // Dispatches on the block introducer: 0x21 extension, 0x2c image descriptor, 0x3b
            // trailer, 0x00 padding.
            switch (readByte()) {
            case 0x21:  // Block spécial
                switch (readByte()) {
                case 0xf9:  // Controle du graphisme
                    readByte();     // ignore longueur de bloc
                    int packed = readByte();
                    // Disposal method comes from bits 2 to 4 of the packed byte; 0 is stored as 1.
                    dispose = (packed & 0x1c) >> 2;
                    if (dispose == 0) {
                        dispose = 1;
                    }
                    // Bit 0 of the packed byte says whether transparentIndex applies to the next
                    // image.
                    hasTransparency = (packed & 1) != 0;
                    readShort(); // dureé (1/100 sec)
                    transparentIndex = readByte();
                    readByte();      // ignore bloc terminateur
                    break;
                case 0xff:  // Application extension
                    // The first sub-block carries the 11-byte application identifier, which is
                    // compared as text.
                    readBlock();
                    String id = "";
                    for (int i = 0; i < 11; ++i)
                        id = id + (char) buffer[i];
                    // Both branches skip the rest of the extension's sub-blocks the same way.
                    if (id.equals("NETSCAPE2.0"))
                        skipNetscapeBlocks();
                    else
                        skipBlocks(); // don't care
                    break;
                default:
                    skipBlocks(); // don't care
                    break;
                }
                break;
            case 0x2c:  // Descripteur d'image
                frameX = readShort(); // Décalage par rapport au bord d'écran
                frameY = readShort();
                frameWidth = readShort(); // Dimensions de l'image
                frameHeight = readShort();
                int packed = readByte();
                hasLocalColorTable = (packed & 0x80) != 0;
                // Same size encoding as the global table, from the low three bits.
                localColorTableSize = 2 << (packed & 7);
                if (hasLocalColorTable) {
                    localColorTable = readColorTable(localColorTableSize);
                    activeColorTable = localColorTable;
                } else {
                    activeColorTable = globalColorTable;
                    // An image that uses the global table and has the background colour as its
                    // transparent index gets a background value of 0.
                    if (bgIndex == transparentIndex) bgColor = 0;
                }
                int prevColor = 0;
                // The transparent entry is set to 0, fully transparent, while this image is
                // decoded; the old colour is kept in prevColor to put back afterwards.
                if (hasTransparency && activeColorTable != null) {
                    prevColor = activeColorTable[transparentIndex];
                    activeColorTable[transparentIndex] = 0;
                }
                if (activeColorTable == null) status = 1;
                if (!hasError()) {
                    // décode pixels
                    int npix = frameWidth * frameHeight;
                    int available, clear, code_mask, code_size,
                        end_of_information, in_code,
                        old_code, bits, code, count,
                        i, datum, data_size, first, top, pi,
                        bi;
                    // The pixel buffer grows only when a frame needs more room than any earlier
                    // one; the dictionary arrays are allocated once and reused.
                    if (pixels == null || pixels.length < npix) pixels = new byte[npix];
                    if (prefixTable == null) prefixTable = new short[4096];
                    if (suffixTable == null) suffixTable = new byte[4096];
                    if (pixelStack == null) pixelStack = new byte[4096 + 1];
                    //  Nombre de bits du code
                    data_size = readByte();
                    // For a minimum code size of 8, clear is 256, end of information 257, the
                    // first free code 258, and codes start 9 bits wide with mask 0x1ff.
                    clear = 1 << data_size;
                    end_of_information = clear + 1;
                    available = clear + 2;
                    old_code = -1;
                    code_size = data_size + 1;
                    code_mask = (1 << code_size) - 1;
                    // Codes below clear stand for themselves as single bytes.
                    for (code = 0; code < clear; code++) {
                        prefixTable[code] = 0;
                        suffixTable[code] = (byte) code;
                    }
                    datum = bits = count = first = top = pi = bi = 0;
                    // Each pass outputs at most one pixel; i advances only when a pixel is popped,
                    // and continue restarts the pass after loading a byte or handling a control
                    // code.
                    for (i = 0; i < npix;) {
                        if (top == 0) {
                            if (bits < code_size) {
                                // ajoute un octet à l'accumulateur
                                if (count == 0) {
                                    // Bloc de données suivant
                                    count = readBlock();
                                    // A zero-length block or a failed read ends the data, and the
                                    // pixels still missing are zeroed below.
                                    if (count <= 0)
                                        break;
                                    bi = 0;
                                }
                                // Bytes enter the accumulator above the bits already held, and
                                // codes are taken from the low end, which matches GIF's
                                // least-significant-bit-first packing.
                                datum += (buffer[bi] & 0xff) << bits;
                                bits += 8;
                                bi++;
                                count--;
                                continue;
                            }
                            // prend le code
                            code = datum & code_mask;
                            datum >>= code_size;
                            bits -= code_size;
                            // interprète le code
                            if (code > available || code == end_of_information)
                                break;
                            // A clear code resets the code width and dictionary size and starts a
                            // new run.
                            if (code == clear) {
                                // Reset du code
                                code_size = data_size + 1;
                                code_mask = (1 << code_size) - 1;
                                available = clear + 2;
                                old_code = -1;
                                continue;
                            }
                            // The first code after a reset is a literal byte, output as is, and it
                            // becomes the prefix for the next entry.
                            if (old_code == -1) {
                                pixelStack[top++] = suffixTable[code];
                                old_code = code;
                                first = code;
                                continue;
                            }
                            in_code = code;
                            // A code equal to the next free slot is not in the table yet; its
                            // string is the previous string plus that string's first byte, so that
                            // byte is pushed and decoding continues from old_code.
                            if (code == available) {
                                pixelStack[top++] = (byte) first;
                                code = old_code;
                            }
                            // Follows the prefix chain, pushing each suffix, until a code that
                            // stands for a single byte remains.
                            while (code > clear) {
                                pixelStack[top++] = suffixTable[code];
                                code = prefixTable[code];
                            }
                            first = suffixTable[code] & 0xff;
                            // Ajoute un code à la table
                            if (available >= 4096)
                                break;
                            pixelStack[top++] = (byte) first;
                            prefixTable[available] = (short) old_code;
                            suffixTable[available] = (byte) first;
                            available++;
                            // The code width grows when the next free slot reaches a power of two:
                            // with width 9 and mask 511, available 512 gives 512 & 511 = 0, so the
                            // width becomes 10 and the mask 511 + 512 = 1023, up to 12 bits.
                            if ((available & code_mask) == 0
                                && available < 4096) {
                                code_size++;
                                code_mask += available;
                            }
                            old_code = in_code;
                        }
                        // Depile la pile des pixels
                        top--;
                        pixels[pi++] = pixelStack[top];
                        i++;
                    }
                    for (i = pi; i < npix; i++)
                        pixels[i] = 0;      // clear missing pixels
                    skipBlocks();           // skip any remaining blocks
                    if (!hasError()) {
                        // The transparent colour is put back and the local table dropped only for
                        // an image that decoded without error.
                        frameCount++;
                        if (hasTransparency)
                            activeColorTable[transparentIndex] = prevColor;
                        localColorTable = null;
                    }
                }
                break;
            case 0x3b:  // Bloc de fin de fichier GIF
                done = true;
                break;
            case 0x00:  // Bloc vide
                break;
            // Any other introducer, including the -1 that readByte returns at end of stream, sets
            // a format error and stops the loop.
            default:
                status = 1;
            }
        }
    }
    //
    // Normalement, on devrait gérer les blocs contrôle du bouclage
    //
    private void skipNetscapeBlocks() {
        // Reads and discards sub-blocks up to and including the zero-length terminator, stopping
        // early on an error.
        do {
            readBlock();
        } while ((block_size > 0) && !hasError());
    }
    //
    // Lecture de deux octets (petit-boutiste)
    //
    private int readShort() {
        // Little-endian: bytes 0x40 then 0x01 give 0x0140, which is 320.
        return readByte() | (readByte() << 8);
    }
    //
    // Skips variable length blocks up to and including
    // next zero length block.
    //
    private void skipBlocks() {
        do {
            readBlock();
        } while ((block_size > 0) && !hasError());
    }
    //
}
