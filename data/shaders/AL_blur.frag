#version 110
// Box blur of the flares in tex into the narrow flare buffer, brightened by gain.
uniform sampler2D tex;
uniform vec2 screen; // the buffer's width in texels, the visible U of tex
uniform float scale; // blur radius factor
uniform float gain;

void main() {
    vec2 uv = gl_TexCoord[0].xy;
    float texel = scale * screen.y / screen.x;
    vec4 sum = vec4(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(tex, uv + vec2(float(x), float(y)) * texel);
        }
    }
    gl_FragColor = sum / 25.0 * gain;
}
