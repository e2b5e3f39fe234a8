/*
 * Decodes a whole GIF stream into a list of fully composited frames, each a screen-sized RGB_565
 * Bitmap with its delay. read() resets state, parses the header, the logical screen descriptor and
 * the optional global color table, then loops over blocks. A graphic control extension sets
 * disposal, transparency and delay for the next image, and a NETSCAPE2.0 extension sets loopCount.
 * Each image is LZW-decoded into pixels and drawn over the previous canvas according to the last
 * disposal method. Errors are recorded in status instead of thrown, and readers stop once status
 * is non-zero.
 */
package com.zennelio.miya.gif;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

public final class GifDecoder
{

    /**
     * Decoded frames in stream order; every read() creates a fresh list.
     */
    protected Vector<GifFrame> frames;

    protected InputStream input;

    protected boolean hasGlobalColorTable;

    /**
     * 0 while decoding succeeds, 1 after a format or read error, 2 when read() got a null stream.
     */
    protected int status;

    /**
     * Logical screen size from the header; every output Bitmap uses it, not the image's own size.
     */
    protected int width;

    protected int height; // full image

    /**
     * Computed as 2 << (packed & 7), so from 2 to 256 entries.
     */
    protected int global_color_table_size;

    protected int[] global_color_table;

    protected int background_index;

    protected int background_color;

    protected int pixel_aspect_ratio;

    protected int loopCount = 1;

    protected int frame_index = 0;

    protected Bitmap currentFrame;

    /**
     * Color-table indices of the current image, frame_w * frame_h long; the array is reused and
     * grown only for a larger image.
     */
    protected byte[] pixels;

    protected int[] local_color_table;

    /**
     * Points at the local table when the image has one, otherwise at the global table.
     */
    protected int[] active_color_table;

    protected int frame_count;

    /**
     * Holds the latest data sub-block; a size byte is at most 255, so 256 bytes always fits.
     */
    protected byte[] block = new byte[256]; // current data block

    protected int block_size = 0; // block size

    // last graphic control extension info
    protected int dispose_method = 0; // disposal method

    /**
     * Disposal method of the previous image, which decides what the next image is drawn over.
     */
    protected int last_dispose_method = 0;

    protected boolean transparent_color_flag = false; // transparency flag

    /**
     * The GIF stores hundredths of a second, so readGraphicControlExt multiplies by 10; the value
     * is 0 when no control extension came before the image.
     */
    protected int delay = 0; // delay in milliseconds

    protected int transparent_color_index; // transparent color index

    // LZW decoder working arrays
    protected short[] prefix;

    /**
     * suffix[code] is the last byte of that code's string and prefix[code] is the code of the
     * rest; 4096 entries cover 12-bit codes.
     */
    protected byte[] suffix;

    /**
     * Gathers a string's bytes in reverse while prefix links are followed; 4097 leaves room for
     * one byte beyond a full 4096-entry chain.
     */
    protected byte[] pixel_stack;

    /**
     * Canvas the next image starts from; for disposal 3 it is replaced with an earlier decoded
     * frame.
     */
    protected Bitmap previousFrame;

    protected int frame_x;

    protected int frame_y;

    protected int frame_w;

    protected int frame_h;

    /**
     * Rectangle of the previous image, refilled when that image's disposal was 2.
     */
    protected int last_x;

    protected int last_y;

    protected int last_w;

    protected int last_h;

    /**
     * Background color saved after the previous image, used as the fill for disposal 2.
     */
    protected int previous_color;

    protected boolean use_local_color_table;

    protected boolean interlace;

    protected int local_color_table_size;

    public GifDecoder()
    {

    }

    public void setFrameindex( int frameindex )
    {
        frame_index = frameindex;
        frames.size();
    }

    /**
     * Copies the list into an array; the result is null only before the first read().
     */
    public GifFrame[] getFrames()
    {
        return frames != null ? frames.toArray( new GifFrame[0] ) : null;
    }

    public int read( InputStream is )
    {
        init();
        if( is != null )
        {
            input = is;
            readHeader();
            if( !hasError() )
            {
                readContents();
                if( frame_count < 0 )
                    status = 1;
            }
        }
        else
            status = 2;
        try
        {
            // The caller's stream is closed here after decoding, whatever the outcome.
            is.close();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Returns the next byte as 0..255, or -1 at end of stream; only an exception sets status, so
     * end of stream reaches callers as a -1 value.
     */
    private int readByte()
    {
        int n = 0;
        try
        {
            n = input.read();
        }
        catch( Exception e )
        {
            status = 1;
        }
        return n;
    }

    /**
     * Reads one sub-block, a size byte and then that many bytes into block. It loops because
     * InputStream.read may return fewer bytes than asked, and a short block sets status 1. A size
     * of 0 is the terminator and returns 0.
     */
    private int readBlock()
    {
        block_size = readByte();
        int n = 0;
        if( block_size > 0 )
        {
            try
            {
                int count = 0;
                while( n < block_size )
                {
                    count = input.read( block, n, block_size - n );
                    if( count == -1 )
                    {
                        break;
                    }
                    n += count;
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
            if( n < block_size )
            {
                status = 1;
            }
        }
        return n;
    }

    /**
     * Packs each RGB triple as opaque ARGB; for example bytes 0x12 0x34 0x56 give 0xFF123456. The
     * table always has 256 entries, so any index masked with 0xff stays in range. Entries past
     * ncolors are 0. If the single read returns fewer bytes than needed, status becomes 1 and the
     * method returns null.
     */
    private int[] readColorTable( int ncolors )
    {
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        int n = 0;
        try
        {
            n = input.read( c );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        if( n < nbytes )
        {
            status = 1;
        }
        else
        {
            tab = new int[256];
            int i = 0;
            int j = 0;
            while( i < ncolors )
            {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b = c[j++] & 0xff;
                tab[i++] = 0xff000000 | ( r << 16 ) | ( g << 8 ) | b;
            }
        }
        return tab;
    }

    /**
     * Dispatches on each block introducer until the trailer 0x3B or an error. 0x2C starts an
     * image, 0x21 an extension, and a stray 0x00 is ignored. Any other byte, including -1 at end
     * of stream, sets status 1.
     */
    private void readContents()
    {
        boolean done = false;
        while( !(done || hasError()) )
        {
            int code = readByte();
            switch( code )
            {

                case 0x2C:
                    readImage();
                    break;

                case 0x21:
                    code = readByte();
                    switch( code )
                    {
                        case 0xf9:
                            readGraphicControlExt();
                            break;

                        // Application extension: its first sub-block holds an 11-byte identifier.
                        case 0xff:
                            readBlock();
                            String app = "";
                            for( int i = 0; i < 11; i++ )
                            {
                                app += (char)block[i];
                            }
                            if( app.equals( "NETSCAPE2.0" ) )
                            {
                                readNetscapeExt();
                            }
                            else
                                skip();
                            break;

                        default:
                            skip();
                    }
                    break;

                case 0x3b:
                    done = true;
                    break;

                case 0x00:

                    break;

                default:
                    status = 1;
            }
        }

    }

    /**
     * Checks only that the six-byte signature begins with "GIF" in either case and ignores the
     * version. It then reads the screen descriptor and the global color table.
     */
    private void readHeader()
    {
        String id = "";
        for( int i = 0; i < 6; i++ )
        {
            id += (char)readByte();
        }
        if( !id.toUpperCase().startsWith( "GIF" ) )
        {
            status = 1;
            return;
        }
        readLSD();

        if( hasGlobalColorTable && !hasError() )
        {
            global_color_table = readColorTable( global_color_table_size );
            if( global_color_table != null )
            {
                // background_index is one byte, so it always falls within the 256-entry table.
                background_color = global_color_table[background_index];
            }
        }
    }

    private boolean hasError()
    {
        return status != 0;
    }

    /**
     * Little-endian 16-bit value. Java evaluates the left readByte first, so bytes 0x40 0x01 give
     * 0x0140 = 320.
     */
    private int readShort()
    {
        return readByte() | ( readByte() << 8 );
    }

    /**
     * Consumes sub-blocks up to and including the zero-size terminator, or until an error.
     */
    private void skip()
    {
        do
        {
            readBlock();
            if( block_size <= 0 )
                break;
        }
        while( !hasError() );
    }

    /**
     * Only these fields are reset; the others keep values from an earlier read() until they are
     * overwritten.
     */
    private void init()
    {
        status = 0;
        frame_count = 0;
        frames = new Vector<GifFrame>();
        global_color_table = null;
        local_color_table = null;

    }

    /**
     * Reads the fixed control block. Packed bits 2-4 give disposal and bit 0 the transparency
     * flag; for example 0x09 gives disposal 2 with transparency on. Disposal 0 is stored as 1, so
     * it draws the same way as leaving the image in place.
     */
    private void readGraphicControlExt()
    {
        readByte(); // block size
        int packed = readByte(); // packed fields
        dispose_method = ( packed & 0x1c ) >> 2; // disposal method
        if( dispose_method == 0 )
        {
            dispose_method = 1;
        }
        transparent_color_flag = ( packed & 1 ) != 0;
        delay = readShort() * 10; // delay in milliseconds
        transparent_color_index = readByte();
        readByte(); // block terminator
    }

    /**
     * Reads one image descriptor, decodes its data and draws it onto a screen-sized canvas. It
     * appends the result to frames and carries this image's settings into the last_* fields.
     */
    private void readImage()
    {
        frame_x = readShort(); // (sub)image position & size
        frame_y = readShort();
        frame_w = readShort();
        frame_h = readShort();
        int packed = readByte();
        use_local_color_table = ( packed & 0x80 ) != 0; // 1 - local color table
        // flag interlace
        interlace = ( packed & 0x40 ) != 0;
        // 3 - sort flag
        // 4-5 - reserved
        local_color_table_size = 2 << ( packed & 7 ); // 6-8 - local color table
        // size

        if( use_local_color_table )
        {
            local_color_table = readColorTable( local_color_table_size );
            active_color_table = local_color_table;
        }
        else
        {
            active_color_table = global_color_table;
            // Without a local table, a background index equal to the transparent index makes the
            // background fill 0.
            if( background_index == transparent_color_index )
            {
                background_color = 0;
            }
        }
        if( active_color_table == null )
        {
            status = 1;
        }
        // Rejects an empty screen and pixel counts that would overflow an int array length before
        // anything is allocated.
        if( width <= 0 || height <= 0
                || (long)width * height > Integer.MAX_VALUE
                || (long)frame_w * frame_h > Integer.MAX_VALUE )
        {
            status = 1;
        }
        if( hasError() )
        {
            return;
        }
        int save = 0;
        // The transparent entry is set to 0 for this image only, and the pixel loop skips 0, so
        // transparent pixels keep the canvas color. Opaque entries always carry alpha 0xFF, so
        // only this entry can be 0. The saved value is restored after drawing.
        if( transparent_color_flag )
        {
            save = active_color_table[transparent_color_index];
            active_color_table[transparent_color_index] = 0;
        }
        decodeBitmapData();
        // Consumes the rest of the image's sub-blocks and the terminator, even when LZW decoding
        // stopped early.
        skip();
        if( hasError() )
        {
            return;
        }
        frame_count++;

        currentFrame = Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
        int[] dest = new int[width * height];
        // fill in starting image contents based on last image's dispose code
        if( last_dispose_method > 0 )
        {
            // Disposal 3 restores the frame before the previous one. frame_count already counts
            // this image, so for image 4, n = 2 and frames[1], the second frame, is used. For
            // image 2, n = 0 and the canvas starts blank.
            if( last_dispose_method == 3 )
            {
                // use image before last
                int n = frame_count - 2;
                if( n > 0 )
                {
                    previousFrame = ( (n - 1) >= 0 && (n - 1) < frame_count ) ? frames.elementAt( n - 1 ).bitmap : null;
                }
                else
                {
                    previousFrame = null;
                }
            }

            // With no previous canvas, dest stays all 0, which an RGB_565 bitmap shows as black.
            if( previousFrame != null )
            {
                previousFrame.getPixels( dest, 0, width, 0, 0, width, height );
                // copy pixels
                if( last_dispose_method == 2 )
                {
                    // fill last image rect area with background color
                    int c = 0;
                    // When the current image has transparency, the disposed rectangle is cleared
                    // to 0 instead of the saved background color.
                    if( !transparent_color_flag )
                    {
                        c = previous_color;
                    }
                    for( int i = 0; i < last_h; i++ )
                    {
                        int row = last_y + i;
                        // Rows past the bottom stop the fill, and each row is clipped at the right
                        // edge. With width 100, last_x 90 and last_w 20, row 5 fills indices 590
                        // to 599 and not 600 to 609.
                        if( row >= height )
                        {
                            break;
                        }
                        int n1 = row * width + last_x;
                        int n2 = (int)Math.min( (long)n1 + last_w, (long)( row + 1 ) * width );
                        for( int k = n1; k < n2; k++ )
                        {
                            dest[k] = c;
                        }
                    }
                }
            }
        }
        // copy each source line to the appropriate place in the destination
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for( int i = 0; i < frame_h; i++ )
        {
            int line = i;
            if( interlace )
            {
                if( iline >= frame_h )
                {
                    pass++;
                    switch( pass )
                    {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frame_y;
            if( line < height )
            {
                int k = line * width;
                int dx = k + frame_x; // start of line in dest
                int dlim = dx + frame_w; // end of dest line
                // Clips at the canvas's right edge so an image extending past it cannot write into
                // the next row.
                if( ( k + width ) < dlim )
                {
                    dlim = k + width; // past dest edge
                }
                int sx = i * frame_w; // start of line in source
                while( dx < dlim )
                {
                    // map color and insert in destination
                    int index = ( pixels[sx++] ) & 0xff;
                    int c = active_color_table[index];
                    if( c != 0 )
                    {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }

        currentFrame = Bitmap.createBitmap( dest, width, height, Bitmap.Config.RGB_565 );

        // Each stored frame is a complete canvas, so a player can show frames in turn without
        // redrawing earlier ones.
        frames.addElement( new GifFrame( currentFrame, delay ) );
        if( transparent_color_flag )
        {
            active_color_table[transparent_color_index] = save;
        }

        // This image's settings become the "last" ones, and the control values are reset. A later
        // image without its own extension therefore gets no transparency and 0 delay. Because of
        // last_dispose_method 0, the image after that one starts from a blank canvas.
        last_dispose_method = dispose_method;
        last_x = frame_x;
        last_y = frame_y;
        last_w = frame_w;
        last_h = frame_h;
        previousFrame = currentFrame;
        previous_color = background_color;

        dispose_method = 0;
        transparent_color_flag = false;
        delay = 0;
        local_color_table = null;
    }

    /**
     * Logical screen descriptor: width and height, then a packed byte with the global-table flag
     * in bit 7 and the size in bits 0-2, then the background index and aspect ratio. A size field
     * of 7 gives 2 << 7 = 256 colors.
     */
    private void readLSD()
    {
        width = readShort();
        height = readShort();
        int packed = readByte();
        hasGlobalColorTable = ( packed & 0x80 ) != 0; // 1 : global color table flag
        // 2-4 : color resolution
        // 5 : gct sort flag
        global_color_table_size = 2 << ( packed & 7 ); // 6-8 : gct size
        background_index = readByte(); // background color index
        pixel_aspect_ratio = readByte(); // pixel aspect ratio
    }

    /**
     * Walks the extension's sub-blocks. One whose first byte is 1 carries a little-endian loop
     * count; for example bytes 1, 0x05, 0x00 give 5.
     */
    private void readNetscapeExt()
    {
        do
        {
            readBlock();
            if( block[0] == 1 )
            {
                loopCount = ( (block[2] & 0xff) << 8 ) | ( block[1] & 0xff );
            }
            if( block_size <= 0 )
                break;
        }
        while( !hasError() );
    }

    /**
     * Variable-width LZW decoder. It reads the minimum code size and unpacks codes from the
     * sub-blocks. Each code is expanded through the prefix and suffix tables onto pixel_stack, and
     * bytes are popped into pixels until npix indices are written or the data ends.
     */
    private void decodeBitmapData()
    {
        int npix = frame_w * frame_h;
        if( pixels == null || pixels.length < npix )
        {
            pixels = new byte[npix]; // allocate new pixel array
        }
        if( prefix == null )
        {
            prefix = new short[4096];
        }
        if( suffix == null )
        {
            suffix = new byte[4096];
        }
        if( pixel_stack == null )
        {
            pixel_stack = new byte[4097];
        }
        int data_size = readByte();
        // A minimum size above 11 would make clear 4096 or more, past the end of the 4096-entry
        // tables.
        if( data_size < 0 || data_size > 11 )
        {
            status = 1;
            return;
        }
        // For example, data_size 8 gives clear 256, end code 257 and first free code 258, with
        // codes starting 9 bits wide under mask 0x1FF.
        int clear = 1 << data_size;
        int end_of_information = clear + 1;
        int available = clear + 2;
        int old_code = -1;
        int code_size = data_size + 1;
        int code_mask = ( 1 << code_size ) - 1;
        for( int code = 0; code < clear; code++ )
        {
            prefix[code] = 0;
            suffix[code] = (byte)code;
        }
        int datum = 0, bits = 0, count = 0,
                first = 0, top = 0, pi = 0, bi = 0;
        // Each pass either refills bits, decodes one code onto pixel_stack or pops one byte. i
        // advances only on a pop, so top == 0 means the next code must be fetched.
        for( int i = 0; i < npix; )
        {
            if( top == 0 )
            {
                if( bits < code_size )
                {
                    // count is the number of unread bytes left in the current sub-block, and bi
                    // indexes into block.
                    if( count == 0 )
                    {
                        count = readBlock();
                        if( count <= 0 )
                        {
                            break;
                        }
                        bi = 0;
                    }
                    // New bytes are placed above the bits already held, so codes come out least
                    // significant bit first.
                    datum += ( ( ( (int)block[bi] ) & 0xff ) << bits );
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                // get the next code
                int code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;
                // interpret the code
                if( ( code > available ) || ( code == end_of_information ) )
                {
                    break;
                }
                if( code == clear )
                {
                    // reset decoder
                    code_size = data_size + 1;
                    code_mask = ( 1 << code_size ) - 1;
                    available = clear + 2;
                    old_code = -1;
                    continue;
                }
                // The first code after a clear is output directly and only seeds old_code and
                // first; no table entry is added for it.
                if( old_code == -1 )
                {
                    pixel_stack[top++] = suffix[code];
                    old_code = code;
                    first = code;
                    continue;
                }
                int in_code = code;
                // Case where the code is the one being defined now: its string is old_code's
                // string plus its own first byte, so first is pushed and old_code is expanded.
                if( code == available )
                {
                    pixel_stack[top++] = (byte)first;
                    code = old_code;
                }
                // Follows prefix links and pushes suffixes until a root code is reached. The
                // string comes out reversed, and the pop order undoes that.
                while( code > clear )
                {
                    pixel_stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = ( (int)suffix[code] ) & 0xff;
                // add a new string to the string table,
                if( available >= 4096 )
                {
                    break;
                }
                pixel_stack[top++] = (byte)first;
                prefix[available] = (short)old_code;
                suffix[available] = (byte)first;
                available++;
                // The width grows when available reaches a power of two. With mask 0x1FF at 512,
                // the mask becomes 0x3FF and codes become 10 bits, never more than 12.
                if( ( ( available & code_mask ) == 0 )
                        && ( available < 4096 ) )
                {
                    code_size++;
                    code_mask += available;
                }
                old_code = in_code;
            }
            // Pops one byte; because the pushes were reversed, pixels receive each string in
            // order.
            top--;
            pixels[pi++] = pixel_stack[top];
            i++;
        }
        // Pixels the data did not cover get index 0.
        for( int i = pi; i < npix; i++ )
        {
            pixels[i] = 0; // clear missing pixels
        }
    }

    /**
     * One decoded screen-sized frame with its display time in ms; bitmap is public so
     * GifPlayTask.stop can recycle it and set it to null.
     */
    public final static class GifFrame
    {
        public Bitmap bitmap;

        public int delay; // ms to display frame

        public GifFrame( Bitmap img, int del )
        {
            bitmap = img;
            delay = del;
        }
    }

}
